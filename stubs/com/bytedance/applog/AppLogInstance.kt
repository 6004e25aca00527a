// Stand-in for the analytics SDK's instance (the SDK is not served). It does the SDK's work as its
// event bus shows it: init and start, the requests to the collector at InitConfig.collectorUrl
// (device register, activation check, settings, AB config, event upload), the ids and configs that
// the answers carry, events from received to uploaded, header changes and log lines.
//
// Threads: init, onEventV3, setHeaderInfo and setEncryptAndCompress post on the caller's thread
// before they return. start()'s requests and every flush() run in call order on one background
// thread per instance; awaitIdle() returns once the work queued before it is done.
package com.bytedance.applog

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.bytedance.applog.log.EventBus
import com.bytedance.applog.log.LogInfo
import com.bytedance.applog.log.LogProcessorHolder
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject

class AppLogInstance : IAppLogInstance {

    private class SavedEvent(val localId: String, val type: String, val json: JSONObject)

    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "applog-standin").apply { isDaemon = true }
    }
    private var config: InitConfig? = null
    private var prefs: SharedPreferences? = null
    private var packageName = ""
    private var compress = false
    @Volatile
    private var started = false
    private val customHeader = JSONObject()
    private val saved = mutableListOf<SavedEvent>()

    private val appId: String?
        get() = config?.appId

    override fun init(context: Context, config: InitConfig) {
        this.config = config
        prefs = context.getSharedPreferences("applog_standin_${config.appId}", Context.MODE_PRIVATE)
        packageName = context.packageName
        log(LEVEL_INFO, MODULE_OTHER, "init appId=${config.appId} channel=${config.channel}")
        post("applog_init_begin", JSONObject()
            .put("appId", config.appId)
            .put("channel", config.channel)
            .put("config", configJson(config)))
        post("applog_init_end", config.appId)
        if (config.isAutoStart) {
            start()
        }
    }

    /** The init config in the form the devtools' status and info tabs show it. */
    private fun configJson(config: InitConfig): JSONObject = JSONObject()
        .put("AppLog版本号", SDK_VERSION)
        .putOpt("应用名称", config.appName)
        .put("全埋点开关", config.isAutoTrackEnabled)
        .put("Fragment全埋点开关", config.isAutoTrackFragmentEnabled)
        .put("AB实验开关", config.isAbEnable)
        .put("日志开关", config.isLogEnable)
        .put("监控开关", config.isMonitorEnabled)
        .put("自动启动", config.isAutoStart)
        .put("加密压缩开关", compress)
        .put("服务域名配置", config.collectorUrl)

    override fun start() {
        val id = appId ?: return
        if (started) return
        started = true
        log(LEVEL_INFO, MODULE_OTHER, "start")
        post("applog_start_end", id)
        executor.execute { startRequests(id) }
    }

    private fun startRequests(id: String) {
        val p = prefs!!
        if (p.getString("did", "").orEmpty().isNotEmpty()) {
            log(LEVEL_DEBUG, MODULE_REGISTER, "ids loaded from local storage")
            post("applog_local_did_load", idsJson(id))
        }
        if (p.getString("client_udid", "").orEmpty().isEmpty()) {
            p.edit().putString("client_udid", UUID.randomUUID().toString()).commit()
        }
        request("POST", "/service/2/device_register/", null, JSONObject().put("header", header()))?.let {
            p.edit()
                .putString("did", it.optString("device_id"))
                .putString("iid", it.optString("install_id"))
                .putString("ssid", it.optString("ssid"))
                .putString("bd_did", it.optString("bd_did"))
                .commit()
            log(LEVEL_INFO, MODULE_REGISTER, "device registered: did=${it.optString("device_id")}")
            post("applog_device_register_end", idsJson(id))
        }
        val query = "aid=" + enc(id) + "&device_id=" + enc(p.getString("did", "").orEmpty()) +
            "&install_id=" + enc(p.getString("iid", "").orEmpty())
        request("GET", "/service/2/app_alert_check/", query, null)?.let {
            val activated = it.optInt("is_activated") == 1
            post("applog_update_config", JSONObject().put("appId", id)
                .put("config", JSONObject().put("激活状态", if (activated) "已激活" else "未激活")))
        }
        request("POST", "/service/2/log_settings/", null, JSONObject().put("header", header()))?.let {
            val localTime = System.currentTimeMillis()
            post("applog_server_time_sync", JSONObject().put("appId", id)
                .put("serverTime", it.optLong("server_time")).put("localTime", localTime))
            val settings = it.optJSONObject("config") ?: JSONObject()
            post("applog_remote_settings", JSONObject().put("appId", id).put("settings", settings))
            settings.optJSONObject("priority_config")?.let { c ->
                post("applog_priority_config", JSONObject().put("appId", id).put("priority_config", c))
            }
            settings.optJSONObject("sampling_config")?.let { c ->
                post("applog_sampling_config", JSONObject().put("appId", id).put("sampling_config", c))
            }
        }
        if (config!!.isAbEnable) {
            request("POST", "/service/2/abtest_config/", null, JSONObject().put("header", header()))?.let {
                val ab = it.optJSONObject("data") ?: JSONObject()
                log(LEVEL_INFO, MODULE_AB, "AB config: ${ab.length()} experiments")
                post("applog_set_abconfig", JSONObject().put("appId", id).put("abConfig", ab))
            }
        }
    }

    private fun idsJson(id: String): JSONObject = JSONObject()
        .put("appId", id)
        .put("did", prefs!!.getString("did", ""))
        .put("installId", prefs!!.getString("iid", ""))
        .put("ssid", prefs!!.getString("ssid", ""))
        .put("bdDid", prefs!!.getString("bd_did", ""))
        .put("uuid", "")
        .put("uuidType", "")

    /** The header sent with every request. */
    private fun header(): JSONObject {
        val c = config!!
        val p = prefs!!
        return JSONObject()
            .put("aid", c.appId)
            .putOpt("app_name", c.appName)
            .put("channel", c.channel)
            .put("package", packageName)
            .put("sdk_version", SDK_VERSION)
            .put("os", "Android")
            .put("os_version", Build.VERSION.RELEASE)
            .put("device_model", Build.MODEL)
            .put("client_udid", p.getString("client_udid", ""))
            .put("device_id", p.getString("did", ""))
            .put("install_id", p.getString("iid", ""))
            .put("ssid", p.getString("ssid", ""))
            .put("bd_did", p.getString("bd_did", ""))
            .put("custom", synchronized(customHeader) { JSONObject(customHeader.toString()) })
    }

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /**
     * Sends one request to the collector, announced as applog_do_request_begin / _end. Returns the
     * answer's JSON when the status is 2xx and the body is JSON, else null.
     */
    private fun request(method: String, path: String, query: String?, body: JSONObject?): JSONObject? {
        val id = appId!!
        val nid = UUID.randomUUID().toString()
        val url = config!!.collectorUrl.trimEnd('/') + path + (query?.let { "?$it" } ?: "")
        val headers = JSONObject().put("Content-Type", "application/json; charset=utf-8")
        if (compress && body != null) {
            headers.put("Content-Encoding", "gzip")
        }
        // A compressed body is not shown, the way the network tab expects for that switch.
        post("applog_do_request_begin", JSONObject()
            .put("appId", id).put("nid", nid).put("url", url).put("method", method)
            .put("header", headers).putOpt("body", if (compress) null else body)
            .put("time", System.currentTimeMillis()))
        log(LEVEL_DEBUG, MODULE_NETWORK, "$method $url")
        val end = JSONObject().put("appId", id).put("nid", nid)
        var text: String? = null
        var status = -1
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = method
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            headers.keys().forEach { conn.setRequestProperty(it, headers.getString(it)) }
            if (body != null) {
                conn.doOutput = true
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                conn.outputStream.use { out ->
                    if (compress) GZIPOutputStream(out).use { it.write(bytes) } else out.write(bytes)
                }
            }
            status = conn.responseCode
            text = (if (status >= 400) conn.errorStream else conn.inputStream)
                ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            val responseHeaders = JSONObject()
            conn.headerFields.forEach { (k, v) -> if (k != null) responseHeaders.put(k, v.joinToString(",")) }
            conn.disconnect()
            end.put("statusCode", status).put("responseString", text).put("header", responseHeaders)
            if (status !in 200..299) {
                log(LEVEL_WARN, MODULE_NETWORK, "$path answered $status: $text")
            }
        } catch (e: Exception) {
            status = -1
            end.put("statusCode", -1).put("responseString", e.toString())
            log(LEVEL_ERROR, MODULE_NETWORK, "$path failed", e)
        }
        // The end time; the devtools take the duration as this minus the begin time.
        end.put("time", System.currentTimeMillis())
        post("applog_do_request_end", end)
        if (status !in 200..299) return null
        return try {
            JSONObject(text!!)
        } catch (e: Exception) {
            log(LEVEL_WARN, MODULE_NETWORK, "$path answered no JSON", e)
            null
        }
    }

    override fun onResume(activity: Activity) {
        if (config == null) return
        log(LEVEL_DEBUG, MODULE_OTHER, "onResume ${activity.javaClass.name}")
    }

    override fun onEventV3(event: String, params: JSONObject?) {
        val id = appId
        if (id == null) {
            log(LEVEL_WARN, MODULE_EVENT, "event $event dropped: not initialized")
            return
        }
        val json = JSONObject()
            .put("event", event)
            .put("params", if (params != null) JSONObject(params.toString()) else JSONObject())
            .put("local_time_ms", System.currentTimeMillis())
        val e = SavedEvent(UUID.randomUUID().toString(), "EVENT_V3", json)
        log(LEVEL_DEBUG, MODULE_EVENT, "event received: $event")
        post("applog_event_receive", busJson(id, e))
        synchronized(saved) { saved.add(e) }
        log(LEVEL_DEBUG, MODULE_DB, "event saved: $event")
        post("applog_event_save_db", busJson(id, e))
    }

    /** A fresh copy of the event with the $$ keys the devtools read (they remove them in place). */
    private fun busJson(id: String, e: SavedEvent): JSONObject = JSONObject(e.json.toString())
        .put("\$\$APP_ID", id)
        .put("\$\$EVENT_TYPE", e.type)
        .put("\$\$EVENT_LOCAL_ID", e.localId)

    /**
     * Uploads the saved events on the background thread. Before start() there are no ids to send
     * them with, so they stay saved.
     */
    override fun flush() {
        val id = appId ?: return
        executor.execute {
            if (!started) {
                log(LEVEL_INFO, MODULE_EVENT, "not started: events stay saved")
                return@execute
            }
            val batch = synchronized(saved) { saved.toList() }
            if (batch.isEmpty()) return@execute
            post("applog_event_pack", JSONObject().put("appId", id)
                .put("events", JSONArray(batch.map { busJson(id, it) })))
            val pack = JSONObject()
                .put("header", header())
                .put("event_v3", JSONArray(batch.map { JSONObject(it.json.toString()) }))
            val answer = request("POST", "/service/2/app_log/", null, pack)
            val success = answer?.optString("message") == "success"
            if (success) {
                synchronized(saved) { saved.removeAll(batch) }
            }
            log(if (success) LEVEL_INFO else LEVEL_WARN, MODULE_EVENT,
                "${batch.size} events uploaded: ${if (success) "success" else "failed"}")
            post("applog_event_upload_eid", JSONObject()
                .put("\$\$APP_ID", id)
                .put("\$\$UPLOAD_STATUS", if (success) "success" else "failed")
                .put("\$\$EVENT_LOCAL_ID_ARRAY", JSONArray(batch.map { it.localId })))
        }
    }

    override fun setHeaderInfo(key: String, value: String?) {
        val header = synchronized(customHeader) {
            customHeader.put(key, value)
            JSONObject(customHeader.toString())
        }
        val id = appId ?: return
        log(LEVEL_DEBUG, MODULE_OTHER, "header $key=$value")
        post("applog_set_header", JSONObject().put("appId", id).put("header", header))
    }

    override fun setEncryptAndCompress(enable: Boolean) {
        // The stand-in compresses request bodies (gzip); it does not encrypt them.
        compress = enable
        val id = appId ?: return
        post("applog_update_config", JSONObject().put("appId", id)
            .put("config", JSONObject().put("加密压缩开关", enable)))
    }

    /** Waits until the background work queued so far (start's requests, flushes) is done. */
    fun awaitIdle(timeoutSeconds: Long = 30) {
        executor.submit {}.get(timeoutSeconds, TimeUnit.SECONDS)
    }

    private fun post(name: String, payload: Any?) {
        EventBus.global.get().post(name, payload)
    }

    private fun log(level: Int, module: Int, message: String, t: Throwable? = null) {
        LogProcessorHolder.dispatch(LogInfo(appId, level, module, message, t))
        if (config?.isLogEnable == true) {
            // android.util.Log priorities run from VERBOSE = 2 to ASSERT = 7.
            Log.println(level + 2, "AppLog", message + (t?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }
    }

    companion object {
        const val SDK_VERSION = "1.0.0-standin"

        /** LogInfo levels. */
        const val LEVEL_DEBUG = 1
        const val LEVEL_INFO = 2
        const val LEVEL_WARN = 3
        const val LEVEL_ERROR = 4

        /** LogInfo categories, as the devtools' log tab lists them. */
        const val MODULE_OTHER = 0
        const val MODULE_REGISTER = 1
        const val MODULE_AB = 2
        const val MODULE_EVENT = 4
        const val MODULE_DB = 5
        const val MODULE_NETWORK = 11
    }
}
