/*
 * Passes a feedback request straight to the injected remote data source and returns its ApiResult
 * unchanged, with no mapping, checks or retries.
 */
package app.data.remote

import app.data.remote.datasource.RemoteDataSource
import com.api.model.ApiResult
import com.app.api.FeedbackRequest

class FeedbackRepository constructor(
    private val feedbackRemoteDataSource: RemoteDataSource
) {

    suspend fun feedback(
        request: FeedbackRequest
    ): ApiResult<String> {
        return feedbackRemoteDataSource.feedback(request)
    }
}
