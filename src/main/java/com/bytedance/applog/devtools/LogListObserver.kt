package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.log.LogInfo

class LogListObserver<T>(private val adapter: LogAdapter) : Observer<T> {

    override fun onChanged(t: T) {
        // Unchecked cast: T must be a List of LogInfo. The whole list is redrawn on every change.
        adapter.logs = t as MutableList<LogInfo>
        adapter.notifyDataSetChanged()
    }
}
