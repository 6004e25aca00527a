package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_set_header (appId, header): the custom header values, for the info tab's common params.
 */
object SetHeaderListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            // A payload without header posts an empty object, so the earlier header values are
            // cleared, not kept.
            AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj)).headerLiveData
                .postValue(obj.optJSONObject("header") ?: JSONObject())
        }
    }
}
