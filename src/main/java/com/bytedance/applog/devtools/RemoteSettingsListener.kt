package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_remote_settings (appId, settings): the settings go to the info tab's server config, and
 * their switches "auto_track_enabled" / "ab_enabled" to the status tab's remote side.
 */
object RemoteSettingsListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        // Payloads from the devtools' own app id are skipped, so only the host apps' settings are
        // shown.
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            // A payload without a settings object changes nothing.
            val settings = obj.optJSONObject("settings") ?: return
            val state = AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj))
            // Merged before the switches are posted; keys absent from this payload keep their
            // earlier values.
            mergeSettings(state, settings)
            // A switch missing from the settings shows as off.
            state.sessionInfoLiveData.postValue(
                JSONObject()
                    .put("全埋点开关", settings.optBoolean("auto_track_enabled", false))
                    .put("AB实验开关", settings.optBoolean("ab_enabled", false))
            )
        }
    }

    /**
     * For the priority and sampling config listeners: the payload's object under key (appId, key)
     * is merged into the app's settings as that one entry.
     */
    fun mergeEntry(obj: Any?, key: String) {
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            val config = obj.optJSONObject(key) ?: return
            mergeSettings(
                AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj)),
                JSONObject().put(key, config)
            )
        }
    }

    /** Merges the entries into the app's settings and posts the result once. */
    @Synchronized
    fun mergeSettings(state: AppInfoRegistry, entries: JSONObject) {
        val keys = entries.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Top-level only: an existing key's value is replaced, not merged into.
            state.settings.put(key, entries.opt(key))
        }
        // The copy made through toString is a snapshot that later merges don't change. postValue
        // lets the three listeners call this off the main thread, and Synchronized keeps their
        // merges from interleaving.
        state.settingsLiveData.postValue(JSONObject(state.settings.toString()))
    }
}
