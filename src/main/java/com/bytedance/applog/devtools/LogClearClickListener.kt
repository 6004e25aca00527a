package com.bytedance.applog.devtools

import android.view.View

/**
 * Clears the log list: removes the logs when AppLogDevTools.removeLogWhenClear is on, otherwise
 * only hides those received so far.
 */
object LogClearClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        LogFilterStore.factory.getInstance().apply {
            if (AppLogDevTools.removeLogWhenClear) {
                originLogs.clear()
                // The list is empty now, so the visible range starts at 0 again.
                startIndex = 0
            } else {
                // Moving startIndex past the kept logs hides them, while later logs still show.
                startIndex = originLogs.size
            }
            refreshLogs()
        }
    }
}
