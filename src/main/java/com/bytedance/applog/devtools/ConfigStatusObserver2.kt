package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment

/**
 * Watches the app ids whose events were saved to the local database and marks the local cache as
 * working once this app appears.
 */
class ConfigStatusObserver2(
    private val fragment: StatusFragment,
    private val appId: String,
    private val modules: MutableMap<String, String>
) : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        if (value.contains(appId)) {
            modules["数据本地缓存"] = "正常"
            fragment.checkUploadItem.showStatus(modules)
        }
    }
}
