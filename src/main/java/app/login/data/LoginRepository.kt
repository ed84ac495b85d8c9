package app.login.data

import app.data.remote.datasource.RemoteDataSource
import com.api.model.ApiResult
import com.api.model.UserInfo

class LoginRepository(private val loginRemoteDataSource: RemoteDataSource) {

    /**
     * Returns the remote result unchanged, whether success or failure.
     */
    suspend fun login(params: Map<String, Any>, code: String, phoneCode: String): ApiResult<UserInfo> {
        return loginRemoteDataSource.login(params, code, phoneCode)
    }
 suspend fun getSMS(
        params: Map<String, Any>,
        pString: String,
        systemCode: String
    ): ApiResult<out Any> {
        // The result is passed through as-is. Callers must handle every ApiResult case.
        return loginRemoteDataSource.getSMS(params, pString, systemCode)
    }
}
