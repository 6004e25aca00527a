// Stand-in for the analytics SDK's log sink interface (the SDK is not served).
package com.bytedance.applog.log

interface ILogProcessor {
    fun onLog(log: LogInfo)
}
