package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment

/**
 * Watches the app ids whose events were received and marks event collection (for
 * CacheStatusObserver, the local cache) as working once this app appears.
 */
open class CollectStatusObserver(
    private val fragment: StatusFragment,
    private val appId: String,
    private val modules: MutableMap<String, String>,
    private val module: String = "自定义埋点采集"
) : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        // Only ever marks the module working. A list without this app id leaves modules and the
        // item untouched.
        if (value.contains(appId)) {
            modules[module] = "正常"
            fragment.checkUploadItem.showStatus(modules)
        }
    }
}
