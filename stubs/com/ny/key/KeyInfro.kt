// Stand-in for the key SDK: asks the backend stand-in for a key instead of the SDK's service.
package com.ny.key

import android.os.Handler
import android.os.Looper
import appcore.api.client.ApiClient
import appkit.util.core.Prefs
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

interface AccountCallBack {
    fun jishuInfro(acoount: String)
}

object KeyInfro {

    /** Fetches a key off the main thread and hands it to callBack on the main thread; failures are dropped. */
    fun getAcccount(appId: String, flag: Boolean, appKey: String, callBack: AccountCallBack) {
        val base = Prefs.getString("api_base_url") ?: ApiClient.DEFAULT_URL
        val url = base + "key/apply?appId=" + URLEncoder.encode(appId, "UTF-8") +
            "&appKey=" + URLEncoder.encode(appKey, "UTF-8")
        Thread {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                val body = try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
                val json = JsonParser.parseString(body).asJsonObject
                if (json.get("code").asInt == 200) {
                    val key = json.get("data").asString
                    Handler(Looper.getMainLooper()).post { callBack.jishuInfro(key) }
                }
            } catch (e: Exception) {
            }
        }.start()
    }
}
