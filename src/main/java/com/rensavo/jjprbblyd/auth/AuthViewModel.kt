/*
 * Runs login and SMS-code requests through LoginRepository on the IO dispatcher. Each result is
 * then published to LiveData inside the coroutine that launchUI starts: successes go to user or
 * smsResult, and failures put the exception message into errorMessage.
 */
package com.rensavo.jjprbblyd.auth

import androidx.lifecycle.MutableLiveData
import app.login.data.LoginRepository
import com.app.feedback.base.BaseViewModel
import com.api.model.ApiResult
import com.api.model.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthViewModel(private val repository: LoginRepository) : BaseViewModel() {

    val smsResult = MutableLiveData<Any?>()
    val user = MutableLiveData<UserInfo?>()
    /**
     * Both requests write here, so it holds the message of whichever call failed most recently.
     */
    val errorMessage = MutableLiveData<String?>()

    fun login(map: Map<String, Any>, phone: String, code: String) = launchUI {
        // withContext suspends until the repository call returns, so res is complete before the
        // when below reads it.
        val res = withContext(Dispatchers.IO) {
            repository.login(map, phone, code)
        }
        when (res) {
            is ApiResult.Success -> user.value = res.data
            is ApiResult.Error -> errorMessage.value = res.exception.message
        }
    }

    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launchUI {
        val res = withContext(Dispatchers.IO) {
            repository.getSMS(headers, phone, from)
        }
        when (res) {
            is ApiResult.Success -> smsResult.value = res.data
            is ApiResult.Error -> errorMessage.value = res.exception.message
        }
    }
}
