package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

/**
 * applog_priority_config (appId, priority_config): merged into the app's server config.
 */
object PriorityConfigListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        // The value under "priority_config" is stored whole as that settings key, replacing any
        // earlier one.
        RemoteSettingsListener.mergeEntry(obj, "priority_config")
    }
}
