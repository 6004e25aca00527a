package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_priority_config (appId, priority_config): merged into the app's server config.
 */
object PriorityConfigListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject && !ClassUtils.isTargetApp(obj)) {
            val config = obj.optJSONObject("priority_config") ?: return
            RemoteSettingsListener.mergeSettings(
                AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj)),
                JSONObject().put("priority_config", config)
            )
        }
    }
}
