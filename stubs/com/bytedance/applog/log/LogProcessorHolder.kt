// Stand-in for the analytics SDK's log dispatcher (the SDK is not served): every log line goes to
// each processor added here.
package com.bytedance.applog.log

import java.util.concurrent.CopyOnWriteArrayList

object LogProcessorHolder {
    private val processors = CopyOnWriteArrayList<ILogProcessor>()

    @JvmStatic
    fun addProcessor(processor: ILogProcessor) {
        processors.add(processor)
    }

    @JvmStatic
    fun dispatch(log: LogInfo) {
        processors.forEach { it.onLog(log) }
    }
}
