package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_sampling_config (appId, sampling_config): merged into the app's server config.
 */
object SamplingConfigListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject && !ClassUtils.isTargetApp(obj)) {
            val config = obj.optJSONObject("sampling_config") ?: return
            RemoteSettingsListener.mergeSettings(
                AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj)),
                JSONObject().put("sampling_config", config)
            )
        }
    }
}
