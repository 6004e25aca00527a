// Stand-in for the analytics SDK's collector (a server that can't be had here), the /service/ part
// of StandInServer. It answers from what it is given and what it was sent:
//   POST /service/2/device_register/  {"header":{aid, client_udid, ...}} -> the ids it assigned to
//        that device (the same ids each time the device registers again)
//   GET  /service/2/app_alert_check/?aid=&device_id=  -> is_activated: 1 for a device id it assigned
//   POST /service/2/log_settings/     {"header":{aid}} -> server_time (ms) and settings[aid]
//   POST /service/2/abtest_config/    {"header":{aid}} -> data: experiments[aid]
//   POST /service/2/app_log/          {"header":{aid}, "event_v3":[...]} -> success, plus
//        blocklist when blockLists[aid] is set; the pack is kept in packs
// Request bodies may be gzip-compressed (Content-Encoding: gzip).
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream
import org.json.JSONObject

class Collector {
    /** Settings answered per app id, set by the caller (e.g. {"ab_enabled":true}). */
    val settings = ConcurrentHashMap<String, JSONObject>()

    /** AB experiments answered per app id, set by the caller. */
    val experiments = ConcurrentHashMap<String, JSONObject>()

    /** Block list answered with uploads per app id, set by the caller ({"v1":[...],"v3":[...]}). */
    val blockLists = ConcurrentHashMap<String, JSONObject>()

    /** Ids assigned, keyed "aid/client_udid". */
    val devices = ConcurrentHashMap<String, JSONObject>()

    /** Event packs received by /service/2/app_log/, in arrival order. */
    val packs = CopyOnWriteArrayList<JSONObject>()

    private val nextId = AtomicLong(System.currentTimeMillis())

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = try {
            readBody(exchange)
        } catch (e: Exception) {
            StandInServer.reply(exchange, 400, JSONObject().put("message", "bad body: $e"))
            return
        }
        val aid = body.optJSONObject("header")?.optString("aid").orEmpty()
        when (path) {
            "/service/2/device_register/" -> {
                val udid = body.optJSONObject("header")?.optString("client_udid").orEmpty()
                if (aid.isEmpty() || udid.isEmpty()) {
                    StandInServer.reply(exchange, 400, JSONObject().put("message", "aid and client_udid required"))
                    return
                }
                val ids = devices.computeIfAbsent("$aid/$udid") {
                    JSONObject()
                        .put("device_id", nextId.incrementAndGet().toString())
                        .put("install_id", nextId.incrementAndGet().toString())
                        .put("ssid", UUID.randomUUID().toString())
                        .put("bd_did", UUID.randomUUID().toString().replace("-", ""))
                }
                StandInServer.reply(exchange, 200, JSONObject(ids.toString()).put("message", "success"))
            }
            "/service/2/app_alert_check/" -> {
                val query = query(exchange)
                val did = query["device_id"].orEmpty()
                val activated = devices.any { (k, v) ->
                    k.startsWith(query["aid"].orEmpty() + "/") && v.optString("device_id") == did
                }
                StandInServer.reply(exchange, 200,
                    JSONObject().put("message", "success").put("is_activated", if (activated) 1 else 0))
            }
            "/service/2/log_settings/" -> StandInServer.reply(exchange, 200, JSONObject()
                .put("message", "success")
                .put("server_time", System.currentTimeMillis())
                .put("config", settings[aid] ?: JSONObject()))
            "/service/2/abtest_config/" -> StandInServer.reply(exchange, 200, JSONObject()
                .put("message", "success")
                .put("data", experiments[aid] ?: JSONObject()))
            "/service/2/app_log/" -> {
                if (aid.isEmpty()) {
                    StandInServer.reply(exchange, 400, JSONObject().put("message", "aid required"))
                    return
                }
                packs.add(body)
                StandInServer.reply(exchange, 200, JSONObject()
                    .put("message", "success")
                    .putOpt("blocklist", blockLists[aid]))
            }
            else -> StandInServer.reply(exchange, 404, JSONObject().put("message", "not found: $path"))
        }
    }

    private fun readBody(exchange: HttpExchange): JSONObject {
        val raw = exchange.requestBody.use { it.readBytes() }
        val bytes = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") {
            GZIPInputStream(raw.inputStream()).use { it.readBytes() }
        } else raw
        return if (bytes.isEmpty()) JSONObject() else JSONObject(String(bytes, Charsets.UTF_8))
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
        }
}
