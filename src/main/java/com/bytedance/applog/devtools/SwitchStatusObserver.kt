/*
 * Rebuilds the status fragment whenever the switch JSON changes, pairing it with the app's info
 * object.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONObject

internal class SwitchStatusObserver(
    private val fragment: StatusFragment,
    private val appId: String,
    private val fullTrackEnabled: Boolean
) : Observer<JSONObject> {
    override fun onChanged(switch: JSONObject) {
        // info is a plain field, so whatever it holds at the moment of the change is used.
        val config = AppInfoRegistry.instance.getState(appId).info
        StatusFragment.updateStatusMap(
            fragment,
            appId,
            fullTrackEnabled,
            config,
            switch
        )
    }
}
