package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_event_save_db (same form as applog_event_receive): the event is cached, and its app joins
 * savedAppIds, which the status tab's local cache check watches.
 */
object EventSaveDbListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject) {
            // Same flow as EventReceiveListener, but marked PENDING_UPLOAD and recorded in
            // savedAppIds.
            EventHolder.interceptor.handleEvent(obj, EventStatus.PENDING_UPLOAD)?.let { appId ->
                EventReceiveListener.addOption(EventListViewModel.instanceHolder.getInstance().savedAppIds, appId)
            }
        }
    }
}
