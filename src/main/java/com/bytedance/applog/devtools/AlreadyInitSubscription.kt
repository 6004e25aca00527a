/*
 * EventBus subscriber that takes an app id string, runs ensureInit, and posts an initialised
 * status to that id's registry state.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

object AlreadyInitSubscription : EventBus.Subscription {
    override fun sub(o: Any?) {
        if (o != null) {
            ensureInit()
            // A non-null payload must be a String, because any other type fails this cast.
            val appId = o as String
            // The devtools' own instance is never marked as initialised.
            if (appId != ClassUtils.getDevToolsAppId()) {
                AppInfoRegistry.instance.getState(appId).initStatusLiveData.postValue("已初始化")
            }
        }
    }
}
