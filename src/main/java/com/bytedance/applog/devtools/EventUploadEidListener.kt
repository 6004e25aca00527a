/*
 * Forwards JSON events from the log EventBus to the interceptor's upload status, keyed by the app
 * id inside the event; other event types are ignored.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

internal object EventUploadEidListener : EventBus.Subscription {
    override fun sub(event: Any?) {
        if (event is JSONObject) {
            val appId = event.optString("\$\$APP_ID")
            EventHolder.interceptor.updateUploadStatus(appId, event)
        }
    }
}
