package com.bytedance.applog.devtools

import com.bytedance.applog.log.ILogProcessor
import com.bytedance.applog.log.LogInfo

/**
 * Forwards log entries into LogFilterStore.
 */
class DevToolsLogProcessor : ILogProcessor {

    override fun onLog(log: LogInfo) {
        val appId = log.appId
        ClassUtils.prepare()
        // Logs from this app id are dropped, although prepare() has already run for them.
        if (appId == "YOUR_DEVTOOLS_APP_ID") {
            return
        }
        LogFilterStore.getInstance().add(log)
    }
}
