/*
 * Passes login and SMS-code requests straight through to the injected RemoteDataSource and returns
 * its ApiResult unchanged; the repository keeps no state and adds no logic.
 */
package app.login.data

import app.data.remote.datasource.RemoteDataSource
import com.api.model.ApiResult
import com.api.model.UserInfo

class LoginRepository(private val loginRemoteDataSource: RemoteDataSource) {

    suspend fun login(params: Map<String, Any>, phone: String, code: String): ApiResult<UserInfo> {
        return loginRemoteDataSource.login(params, phone, code)
    }
 suspend fun getSMS(
        params: Map<String, Any>,
        phone: String,
        from: String
    ): ApiResult<out Any> {
        return loginRemoteDataSource.getSMS(params, phone, from)
    }
}
