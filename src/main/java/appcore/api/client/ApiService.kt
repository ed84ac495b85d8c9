/*
 * Declares the backend calls as Retrofit suspend functions; ApiClient builds the implementation,
 * and Gson converts bodies and answers to and from JSON.
 */
package appcore.api.client

import com.api.model.BaseResponse
import com.api.model.UserInfo
import com.app.api.FeedbackRequest
import com.data.bean.ConfigData
import com.data.bean.ConfigRequest
import com.petdata.model.PetListResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @POST("config/get")
    suspend fun getConfig(@Body request: ConfigRequest): BaseResponse<ConfigData>

    /**
     * Sends its four values as query parameters and returns its own response type rather than
     * BaseResponse; a null appKey leaves that parameter out.
     */
    @GET("pet/list")
    suspend fun queryPetList(
        @Query("appkey") appKey: String?,
        @Query("category") category: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): PetListResponse

    @POST("feedback")
    suspend fun feedback(@Body request: FeedbackRequest): BaseResponse<String>

    /**
     * Fields go out as a form-encoded body, and each header map entry becomes one request header.
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @HeaderMap headers: Map<String, String>,
        @Field("phone") phone: String,
        @Field("code") code: String
    ): BaseResponse<UserInfo>

    @FormUrlEncoded
    @POST("user/sms")
    suspend fun getSMS(
        @HeaderMap headers: Map<String, String>,
        @Field("phone") phone: String,
        @Field("from") from: String
    ): BaseResponse<String>
}
