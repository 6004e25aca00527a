package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

/**
 * applog_sampling_config (appId, sampling_config): merged into the app's server config.
 */
object SamplingConfigListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        // The value under "sampling_config" is stored whole as that settings key, replacing any
        // earlier one.
        RemoteSettingsListener.mergeEntry(obj, "sampling_config")
    }
}
