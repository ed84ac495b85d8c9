// The backend's stand-in: a small HTTP server on this machine in place of the app's real backend.
// It answers the routes of appcore.api.client.ApiService (config values, feedback, SMS code and
// login, the pet-list key and the pet list) from the JSON data files beside it and from what it
// keeps in memory. Start it with start(port) or main(), and set Prefs "api_base_url" to its url.
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer private constructor(private val http: HttpServer) {

    class Feedback(val content: String, val contact: String)

    private val gson = Gson()
    private val random = SecureRandom()
    private val configs = ConcurrentHashMap(readJson("config.json").asJsonObject.asMap())
    private val pets = readJson("pets.json").asJsonArray.map { it.asJsonObject }
    private val codes = ConcurrentHashMap<String, String>()
    private val keys = ConcurrentHashMap.newKeySet<String>()

    /** The feedback received, oldest first. */
    val feedbacks = CopyOnWriteArrayList<Feedback>()
    val port: Int get() = http.address.port
    val url: String get() = "http://localhost:$port/"

    fun stop() = http.stop(0)

    /** The last SMS code sent to [phone] and not yet used, or null. */
    fun sentCode(phone: String): String? = codes[phone]

    fun setConfig(key: String, value: String, status: Int = 1) {
        configs[key] = JsonObject().apply { addProperty("configValue", value); addProperty("status", status) }
    }

    private fun routes() {
        route("POST", "/config/get") { ex ->
            val key = JsonParser.parseString(text(ex)).asJsonObject.get("configKey")?.asString
            configs[key ?: ""]?.let { answer(200, "ok", it) } ?: answer(404, "配置不存在: $key")
        }
        route("POST", "/feedback") { ex ->
            val body = JsonParser.parseString(text(ex)).asJsonObject
            val content = body.get("content")?.asString.orEmpty()
            if (content.isBlank()) answer(400, "反馈内容不能为空")
            else {
                feedbacks.add(Feedback(content, body.get("contact")?.asString.orEmpty()))
                answer(200, "ok", "提交成功")
            }
        }
        route("POST", "/user/sms") { ex ->
            val phone = params(text(ex))["phone"].orEmpty()
            if (!phone.matches(Regex("1[3-9]\\d{9}"))) answer(400, "手机号格式错误")
            else {
                val code = "%06d".format(random.nextInt(1_000_000))
                codes[phone] = code
                println("SMS code for $phone: $code")
                answer(200, "ok", "验证码已发送")
            }
        }
        route("POST", "/user/login") { ex ->
            val form = params(text(ex))
            val phone = form["phone"].orEmpty()
            if (codes[phone] == null || codes[phone] != form["code"]) answer(401, "验证码错误")
            else {
                codes.remove(phone)
                answer(200, "ok", mapOf("phone" to phone, "token" to UUID.randomUUID().toString()))
            }
        }
        route("GET", "/key/apply") { _ ->
            val key = UUID.randomUUID().toString().replace("-", "")
            keys.add(key)
            answer(200, "ok", key)
        }
        route("GET", "/pet/list") { ex ->
            val q = params(ex.requestURI.rawQuery.orEmpty())
            if (q["appkey"].orEmpty() !in keys) mapOf("status" to 101, "msg" to "appkey无效")
            else {
                val category = q["category"]?.toIntOrNull() ?: 1
                val all = pets.filter { it.get("category").asInt == category }
                val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val size = q["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
                val list = all.drop((page - 1) * size).take(size)
                mapOf("status" to 0, "msg" to "ok", "result" to mapOf("page" to page, "total" to all.size, "list" to list))
            }
        }
    }

    private fun route(method: String, path: String, handle: (HttpExchange) -> Any) {
        http.createContext(path) { ex ->
            val result = try {
                if (ex.requestMethod == method) handle(ex) else answer(405, "method not allowed")
            } catch (e: Exception) {
                answer(500, e.toString())
            }
            val bytes = gson.toJson(result).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun answer(code: Int, msg: String, data: Any? = null) = mapOf("code" to code, "msg" to msg, "data" to data)

    private fun text(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun params(text: String): Map<String, String> = text.split("&").filter { "=" in it }.associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun readJson(name: String): JsonElement =
        BackendServer::class.java.getResourceAsStream("/backend/$name")!!.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

    companion object {
        /** Starts the server on this machine's loopback; port 0 takes a free one. */
        fun start(port: Int = 0): BackendServer {
            val server = BackendServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
            server.routes()
            server.http.start()
            return server
        }
    }
}

/** Runs the stand-in on the port given (8310, ApiClient's default, when none) until stopped. */
fun main(args: Array<String>) {
    println("Backend stand-in at " + BackendServer.start(args.firstOrNull()?.toInt() ?: 8310).url)
}
