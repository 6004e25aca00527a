package com.bytedance.applog.devtools

import com.bytedance.applog.devtools.ui.StatusFragment

/**
 * Watches the app ids whose events were saved to the local database and marks the local cache as
 * working once this app appears.
 */
class CacheStatusObserver(
    fragment: StatusFragment,
    appId: String,
    modules: MutableMap<String, String>
) : CollectStatusObserver(fragment, appId, modules, "数据本地缓存")
