// Stand-in for the analytics SDK's log line (the SDK is not served).
package com.bytedance.applog.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogInfo(
    val appId: String?,
    /** 1 verbose, 2 debug, 3 info, 4 warn, 5 error */
    val level: Int,
    /** module the line comes from */
    val category: Int,
    val message: String?,
    val throwable: Throwable? = null,
    val time: Long = System.currentTimeMillis(),
) {
    val levelString: String
        get() = LEVELS.getOrElse(level) { "?" }

    val timeString: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(time))

    override fun toString(): String =
        "$timeString $levelString [$appId] $message" + (throwable?.let { " $it" } ?: "")

    companion object {
        private val LEVELS = listOf("", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR")
    }
}
