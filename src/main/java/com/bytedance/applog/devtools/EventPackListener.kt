package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_event_pack (appId, events: the packed events, each in the applog_event_receive form):
 * each event is marked as packed.
 */
object EventPackListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject) {
            // A payload without an events array is ignored, and non-object entries are skipped.
            val events = obj.optJSONArray("events") ?: return
            for (i in 0 until events.length()) {
                events.optJSONObject(i)?.let { EventHolder.interceptor.handleEvent(it, EventStatus.PENDING_POST) }
            }
        }
    }
}
