package appcore.api.client

import appkit.util.core.Prefs
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend service for one kind of request (type). The base URL comes from the
 * "api_base_url" setting, which points at this machine.
 */
class ApiClient(type: Int) {

    fun getService(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    private fun baseUrl(): String =
        Prefs.getString("api_base_url") ?: DEFAULT_URL

    companion object {
        const val DEFAULT_URL = "http://localhost:8310/"
    }
}
