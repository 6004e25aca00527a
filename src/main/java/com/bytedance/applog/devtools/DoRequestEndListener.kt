/*
 * Receives event-bus payloads that describe finished network requests and records each result in
 * NetworkInfoStore, keyed by the payload's app id and nid.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

object DoRequestEndListener : EventBus.Subscription {

    /**
     * Only JSONObject payloads with a non-empty nid complete a request. Those for which
     * ClassUtils.isDevToolsApp is true are skipped.
     */
    override fun sub(obj: Any?) {
        if (obj != null && obj is JSONObject) {
            if (ClassUtils.isDevToolsApp(obj)) {
                return
            }
            // nid identifies which earlier request this payload completes; without it nothing is
            // recorded.
            val nid = obj.optString("nid")
            if (nid.isNotEmpty()) {
                // Missing fields fall back to defaults: status -1, time the current moment, header
                // null. responseByte is passed on only when it is a ByteArray, otherwise as null.
                val statusCode = obj.optInt("statusCode", -1)
                val responseString = obj.optString("responseString")
                val responseByte = obj.opt("responseByte")
                val time = obj.optLong("time", System.currentTimeMillis())
                val header = obj.optJSONObject("header")
                NetworkInfoStore.getInstance().completeRequest(
                    ClassUtils.getAppIdFrom(obj),
                    nid,
                    statusCode,
                    responseString,
                    if (responseByte is ByteArray) responseByte else null,
                    header,
                    time,
                )
            }
        }
    }

}
