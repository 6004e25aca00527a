package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment

/**
 * Watches the app ids whose events were received and marks event collection as working once this
 * app appears.
 */
class InitStatusObserver(
    private val fragment: StatusFragment,
    private val appId: String,
    private val modules: MutableMap<String, String>
) : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        if (value.contains(appId)) {
            modules["自定义埋点采集"] = "正常"
            fragment.checkUploadItem.showStatus(modules)
        }
    }
}
