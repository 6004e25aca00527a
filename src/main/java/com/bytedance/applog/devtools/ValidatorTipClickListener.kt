/*
 * Tracks a tip-shown event on click, tagging it with the first character of the tip text.
 */
package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.devtools.jsonviewer.JsonViewer
import org.json.JSONObject

open class ValidatorTipClickListener(viewer: JsonViewer, private val tipText: String) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val tipEvent = JSONObject()
        // Empty tip text makes substring throw; the throw is swallowed and the event is still sent
        // without tip_type.
        try {
            tipEvent.put("tip_type", tipText.substring(0, 1))
        } catch (ignored: Throwable) {
        }

        DevToolsAppLog.trackEvent("devtools_validator_tip_show", tipEvent)
    }
}
