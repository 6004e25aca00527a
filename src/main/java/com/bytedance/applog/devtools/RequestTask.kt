package com.bytedance.applog.devtools

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * One tracked network request. The fields after the constructor start as in-flight, with status 0
 * and no response, and change as the request moves on.
 */
class RequestTask(
    val appId     : String,
    val id        : String,
    val url       : String,
    val method    : HttpMethod,
    val requestHeaders : JSONObject?,
    val requestBody    : JSONObject?,
    val timestampMs : Long,
) {
    var state        : RequestState  = RequestState.REQUESTING
    var statusCode   : Int           = 0
    var responseHeaders : JSONObject? = null
    var responseBody : JSONObject?   = null
    var errorMessage : String?       = null
    var endTimeMs    : Long          = 0L

    /** Per-thread date formatter. */
    val dateFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    }

    companion object {
        /**
         * Builds a task from an applog_do_request_begin payload: appId, nid, url, method ("GET" or
         * "POST"), header (request headers), body (request body), time (start, ms). Null
         * without nid or url, or with another method.
         */
        fun parse(json: JSONObject): RequestTask? {
            val nid = json.optString("nid")
            val url = json.optString("url")
            val method = HttpMethod.values().firstOrNull { it != HttpMethod.ALL && it.name == json.optString("method") }
            if (nid.isEmpty() || url.isEmpty() || method == null) {
                return null
            }
            return RequestTask(
                ClassUtils.getAppIdFrom(json),
                nid,
                url,
                method,
                json.optJSONObject("header"),
                json.optJSONObject("body"),
                json.optLong("time", System.currentTimeMillis()),
            )
        }
    }
}
