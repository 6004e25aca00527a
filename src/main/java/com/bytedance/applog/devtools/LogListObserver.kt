package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.log.LogInfo

class LogListObserver(private val adapter: LogAdapter) : Observer<List<LogInfo>> {

    override fun onChanged(t: List<LogInfo>) {
        // The whole list is redrawn on every change.
        adapter.logs = t
        adapter.notifyDataSetChanged()
    }
}
