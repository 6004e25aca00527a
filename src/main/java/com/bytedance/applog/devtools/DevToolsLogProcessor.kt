package com.bytedance.applog.devtools

import com.bytedance.applog.log.ILogProcessor
import com.bytedance.applog.log.LogInfo

/**
 * Forwards log entries into LogFilterStore.
 */
class DevToolsLogProcessor : ILogProcessor {

    override fun onLog(log: LogInfo) {
        val appId = log.appId
        // Logs from the devtools' own SDK instance are dropped.
        if (appId == ClassUtils.getDevToolsAppId()) {
            return
        }
        LogFilterStore.factory.getInstance().addLog(log)
    }
}
