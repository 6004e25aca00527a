package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_server_time_sync (appId, serverTime, localTime, both in ms): the difference, for the info
 * tab.
 */
object ServerTimeSyncListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            // Positive when the server is ahead: serverTime 1000500 and localTime 1000000 give
            // 500. A missing field reads as 0.
            AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj)).serverDiff
                .postValue(obj.optLong("serverTime") - obj.optLong("localTime"))
        }
    }
}
