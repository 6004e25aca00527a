// Stand-in for the event metadata API that AccountConfig.fetchAppMeta calls
// (GET /applogdevtools/openapi/v1/app_log_meta?app_id=...), which can't be had here. It answers
// the metadata it was given for an app id, only to a request signed with the AK/SK it was given
// for that app id, checked the way AccountConfig signs (CommonUtils.sign, HMAC-SHA256 hex).
package standin

import com.bytedance.applog.devtools.CommonUtils
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

class MetadataApi {
    private class Credentials(val accessKey: String, val secretKey: String)

    private val credentials = mutableMapOf<String, Credentials>()
    private val events = mutableMapOf<String, JSONArray>()

    /** The AK/SK that requests for appId must be signed with. */
    @Synchronized
    fun setCredentials(appId: String, accessKey: String, secretKey: String) {
        credentials[appId] = Credentials(accessKey, secretKey)
    }

    /**
     * Adds one event definition for appId: its name, display name, status (as the metadata
     * numbers it, e.g. 0 disabled, 1 normal) and its params, name to value type.
     */
    @Synchronized
    fun addEvent(appId: String, name: String, displayName: String, status: Int, params: Map<String, String>) {
        val paramArray = JSONArray()
        for ((paramName, valueType) in params) {
            paramArray.put(JSONObject().put("name", paramName).put("value_type", valueType))
        }
        events.getOrPut(appId) { JSONArray() }.put(
            JSONObject()
                .put("name", name)
                .put("cn_name", displayName)
                .put("status", status)
                .put("params", paramArray)
        )
    }

    fun handle(exchange: HttpExchange) {
        val answer = answer(exchange)
        StandInServer.reply(exchange, answer.optInt("code"), answer)
    }

    @Synchronized
    private fun answer(exchange: HttpExchange): JSONObject {
        val path = exchange.requestURI.path
        if (exchange.requestMethod != "GET" || path != "/applogdevtools/openapi/v1/app_log_meta") {
            return refusal(404, "no such api: ${exchange.requestMethod} $path")
        }
        val rawQuery = exchange.requestURI.rawQuery ?: ""
        val query = rawQuery.split("&").filter { it.isNotEmpty() }.associate { pair ->
            val i = pair.indexOf('=')
            if (i < 0) decode(pair) to "" else decode(pair.substring(0, i)) to decode(pair.substring(i + 1))
        }
        val appId = query["app_id"]
        if (appId.isNullOrEmpty()) {
            return refusal(400, "app_id missing")
        }
        val creds = credentials[appId] ?: return refusal(401, "no AK/SK for app $appId")

        // Authorization: ak-v1/<ak>/<timestamp in seconds>/<expiry in seconds>/<signature>
        val parts = exchange.requestHeaders.getFirst("Authorization")?.split("/")
        if (parts == null || parts.size != 5 || parts[0] != "ak-v1") {
            return refusal(401, "Authorization missing or malformed")
        }
        if (parts[1] != creds.accessKey) {
            return refusal(401, "unknown access key")
        }
        val timestamp = parts[2].toLongOrNull()
        val expiry = parts[3].toLongOrNull()
        if (timestamp == null || expiry == null || System.currentTimeMillis() / 1000L > timestamp + expiry) {
            return refusal(401, "signature expired")
        }
        val authPrefix = parts.subList(0, 4).joinToString("/")
        val canonicalRequest = "HTTPMethod:GET" + "\n" +
            "CanonicalURI:" + path + "\n" +
            "CanonicalQueryString:" + rawQuery + "\n" +
            "CanonicalBody:"
        val expected = CommonUtils.sign(canonicalRequest, CommonUtils.sign(authPrefix, creds.secretKey))
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[4].toByteArray())) {
            return refusal(401, "signature mismatch")
        }
        return JSONObject()
            .put("code", 200)
            .put("data", JSONArray(events[appId]?.toString() ?: "[]"))
    }

    private fun refusal(code: Int, message: String): JSONObject =
        JSONObject().put("code", code).put("message", message)

    private fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")
}
