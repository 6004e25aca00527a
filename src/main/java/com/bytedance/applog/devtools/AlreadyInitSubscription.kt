package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

object AlreadyInitSubscription : EventBus.Subscription {
    override fun sub(o: Any?) {
        if (o != null) {
            // Runs setup before the cast, for any non-null payload.
            ensureInit()
            val appId = o as String
            // The placeholder id is never marked as initialised.
            if (appId != "YOUR_DEVTOOLS_APP_ID") {
                AppInfo.repository.instanceFor(appId).initStatus.postValue("已初始化")
            }
        }
    }
}
