package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment

/**
 * Watches the upload results that EventHolder records as "S:appId" or "F:appId" and shows this
 * app's latest one.
 */
class EventStatusObserver(
    private val fragment: StatusFragment,
    private val appId: String,
    private val modules: MutableMap<String, String>
) : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        // Success is checked first, so when both S: and F: exist for this app, 正常 is shown.
        if (value.contains("S:$appId")) {
            modules["埋点数据发送"] = "正常"
        } else if (value.contains("F:$appId")) {
            modules["埋点数据发送"] = "E:上报失败"
        } else {
            // Neither result for this app yet: nothing changes and the item is not redrawn.
            return
        }
        fragment.checkUploadItem.showStatus(modules)
    }
}
