/*
 * Reacts to each config change by reporting the AppLog version and full-track flag to
 * StatusReporter, then rebuilding the status fragment from the new config and the app's current
 * session info.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONObject

internal class ConfigStatusObserver(
    private val fragment: StatusFragment,
    private val fullTrackEnabled: Boolean,
    private val appId: String
) : Observer<JSONObject> {
    override fun onChanged(config: JSONObject) {
        // The version falls back to "--" when the config lacks that key.
        val version: String = config.optString("AppLog版本号", "--")
        val configMap = mutableMapOf<String, String>()
        configMap["版本号"] = version
        configMap["全埋点版本"] = if (fullTrackEnabled) "是" else "否"
        StatusReporter.instance.report(configMap)

        // This reads whatever session value is current and may be null before one is posted, in
        // which case an empty object is passed.
        val sessionInfo: JSONObject? =
            AppInfoRegistry.instance.getState(appId).sessionInfoLiveData.value
        StatusFragment.updateStatusMap(
            fragment,
            appId,
            fullTrackEnabled,
            config,
            sessionInfo ?: JSONObject()
        )
    }
}
