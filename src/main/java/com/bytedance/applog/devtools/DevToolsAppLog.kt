/*
 * Runs a separate analytics instance that records the devtools panel's own usage, created on
 * demand and shared through appLogInstance. DevToolsTracker builds and configures the instance
 * once. It then registers a HeaderSyncObserver on the selected app id, so the instance's from_app
 * headers follow whichever app is being inspected. The object's three functions delegate to one
 * tracker. Until initAppLog has produced an instance, trackEvent and setHeader do nothing, because
 * they go through the nullable field.
 */
package com.bytedance.applog.devtools

import android.content.Context
import androidx.lifecycle.Observer
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import org.json.JSONObject

object DevToolsAppLog {

    class DevToolsTracker {

        @Synchronized
        fun initAppLog(context: Context) {
            // Runs under the tracker's lock, so concurrent callers create at most one instance. If
            // newInstance returns null, the field stays null and a later call tries again.
            if (appLogInstance != null) {
                return
            }
            val createdInstance = AppLog.newInstance()
            appLogInstance = createdInstance
            if (createdInstance == null) {
                return
            }
            // Automatic tracking, A/B, fragment tracking, logging, monitoring and auto start are
            // all turned off, and payloads are sent unencrypted and uncompressed.
            val initConfig = InitConfig("YOUR_APP_ID", "debug")
            initConfig.appName = "devtools-panel"
            initConfig.isAutoTrackEnabled = false
            initConfig.isAbEnable = false
            initConfig.isAutoTrackFragmentEnabled = false
            initConfig.isLogEnable = false
            initConfig.isMonitorEnabled = false
            initConfig.isAutoStart = false
            createdInstance.setEncryptAndCompress(false)
            createdInstance.setHeaderInfo("devtools_version", "2.2.1")
            createdInstance.init(context, initConfig)
            // If an activity is already registered when init runs, onResume is replayed for it on
            // the new instance.
            DialogView.factory.getActivityRef()?.get()?.let { activity ->
                createdInstance.onResume(activity)
            }
            // Registered with observeForever, so it has no lifecycle owner and stays attached for
            // the life of the process.
            AppInfoRegistry.currentAppIdLiveData.observeForever(HeaderSyncObserver(createdInstance))
        }

        fun trackEvent(event: String, properties: JSONObject?) {
            appLogInstance?.onEventV3(event, properties)
        }

        // Copies the selected app's identity into this instance's headers
        class HeaderSyncObserver(val appLog: IAppLogInstance) : Observer<String?> {
            /**
             * Ids that already have a ServerConfigObserver, so reselecting an id never adds a
             * second one.
             */
            private val configObservedAppIds = mutableSetOf<String>()

            /**
             * Null or empty ids are ignored. A server config observer is added on the first change
             * to each id.
             */
            override fun onChanged(appId: String?) {
                if (!appId.isNullOrEmpty()) {
                    val registry = AppInfoRegistry.instance
                    if (configObservedAppIds.add(appId)) {
                        registry.getState(appId).configLiveData.observeForever(ServerConfigObserver(this))
                    }
                    // Pending events are flushed before the from_app headers switch to the new id.
                    appLogInstance?.flush()
                    appLog.setHeaderInfo("from_app_id", appId)
                    // Each optional header is written only when its LiveData currently holds a
                    // value. A missing value leaves the previous id's header in place.
                    registry.getState(appId).channelLiveData.value?.let {
                        appLog.setHeaderInfo("from_app_channel", it)
                    }
                    registry.getState(appId).ssidLiveData.value?.let {
                        appLog.setHeaderInfo("from_app_ssid", it)
                    }
                    registry.getState(appId).didLiveData.value?.let {
                        appLog.setHeaderInfo("from_app_did", it)
                    }
                    registry.getState(appId).bdDidLiveData.value?.let {
                        appLog.setHeaderInfo("from_app_bd_did", it)
                    }
                }
            }

        }

        fun setHeader(key: String, value: String?) {
            appLogInstance?.setHeaderInfo(key, value)
        }

    }

    /**
     * Shared by the tracker and HeaderSyncObserver; null until initAppLog succeeds.
     */
    var appLogInstance: IAppLogInstance? = null

    /**
     * One tracker serves all three entry points, so its synchronized init guards the whole object.
     */
    private val helper = DevToolsAppLog.DevToolsTracker()

    fun initAppLog(context: Context) {
        helper.initAppLog(context)
    }

    fun trackEvent(event: String, properties: JSONObject?) {
        helper.trackEvent(event, properties)
    }

    fun setHeader(key: String, value: String?) {
        helper.setHeader(key, value)
    }
}
