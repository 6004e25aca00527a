package com.bytedance.applog.devtools

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * One tracked network request. The fields after the constructor start as in-flight, with zero
 * retries and no response, and change as the request moves on.
 */
class RequestTask(
    val appId     : String,
    val id        : String,
    val url       : String,
    val method    : HttpMethod,
    val params    : JSONObject?,
    val headers   : JSONObject?,
    val timestampMs : Long,
) {
    var state        : RequestState  = RequestState.REQUESTING
    var retryCount   : Int           = 0
    var response     : JSONObject?   = null
    var result       : JSONObject?   = null
    var errorMessage : String?       = null
    var durationMs   : Long          = 0L

    /** Per-thread date formatter. */
    val dateFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    }

    companion object
}
