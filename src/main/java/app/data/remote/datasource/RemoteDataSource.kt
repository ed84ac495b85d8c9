package app.data.remote.datasource

import appcore.api.client.ApiClient
import com.api.model.ApiResult
import com.api.model.BaseResponse
import com.api.model.UserInfo
import com.app.api.FeedbackRequest

/**
 * Calls the backend and wraps each answer: code 200 gives its data, another code its msg as an
 * error, and a failed call the exception.
 */
class RemoteDataSource {

    suspend fun feedback(request: FeedbackRequest): ApiResult<String> =
        call { ApiClient(1).getService().feedback(request) }

    suspend fun login(headers: Map<String, Any>, phone: String, code: String): ApiResult<UserInfo> =
        call { ApiClient(1).getService().login(headers.mapValues { it.value.toString() }, phone, code) }

    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): ApiResult<String> =
        call { ApiClient(1).getService().getSMS(headers.mapValues { it.value.toString() }, phone, from) }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> call(request: suspend () -> BaseResponse<T>): ApiResult<T> = try {
        val response = request()
        if (response.code == 200) ApiResult.Success(response.data as T)
        else ApiResult.Error(Exception(response.msg))
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
