package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

/**
 * applog_start_end (payload: the app id): marks the app as started, which makes the status tab
 * begin watching requests and events.
 */
object StartEndListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        // This payload is a bare app id string, not a JSON object; the devtools' own id is
        // ignored.
        if (obj is String && obj != ClassUtils.getDevToolsAppId()) {
            AppInfoRegistry.instance.getState(obj).initStatusLiveData.postValue("已启动")
        }
    }
}
