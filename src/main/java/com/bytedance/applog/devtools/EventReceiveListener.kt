package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_event_receive (the event JSON with $$APP_ID, $$EVENT_TYPE, $$EVENT_LOCAL_ID): lists the
 * event as collected, and its app in receivedAppIds, which the status tab's collection check watches.
 */
object EventReceiveListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject) {
            // Only a non-null app id from handleEvent adds the app to receivedAppIds.
            EventHolder.interceptor.handleEvent(obj, EventStatus.COLLECTED)?.let { appId ->
                addOption(EventListViewModel.instanceHolder.getInstance().receivedAppIds, appId)
            }
        }
    }

    /** Adds appId to the list once and posts the new list. */
    fun addOption(options: MutableLiveData<List<String>>, appId: String) {
        EventListViewModel.instanceHolder.getInstance().updateOptions(options) { list ->
            !list.contains(appId) && list.add(appId)
        }
    }
}
