// Stand-in for the analytics SDK's log line (the SDK is not served).
package com.bytedance.applog.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogInfo(
    val appId: String?,
    /** 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 assert, as the log tab's level menu numbers them */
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
        private val LEVELS = listOf("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT")
    }
}
