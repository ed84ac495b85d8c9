/*
 * Loads feedback text through the repository on the IO dispatcher, then posts it to observers of a
 * LiveData once back on the view model's main coroutine context.
 */
package com.app.feedback

import androidx.lifecycle.MutableLiveData
import app.data.remote.FeedbackRepository
import com.app.feedback.base.BaseViewModel
import com.api.model.ApiResult
import com.app.api.FeedbackRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val repository: FeedbackRepository
) : BaseViewModel() {

    val feedback = MutableLiveData<String>()

    fun fetchFeedback(request: FeedbackRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            repository.feedback(request)
        }
        // Any non-success result is dropped silently, so observers keep the previous value.
        if (result is ApiResult.Success) {
            feedback.value = result.data
        }
    }


}
