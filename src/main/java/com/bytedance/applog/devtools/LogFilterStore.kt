/*
 * Keeps every received log and publishes a filtered, time-sorted copy through the logs LiveData.
 * Callers set the filter fields (appId, category, level, keyword, order, startIndex) and then call
 * refreshLogs; addLog appends and refreshes in one step. One shared instance is handed out by
 * factory.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.applog.log.LogInfo
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class LogFilterStore : ViewModel() {

    /**
     * Copy-on-write list, so refreshLogs can iterate it while addLog appends from another thread.
     */
    val originLogs = CopyOnWriteArrayList<LogInfo>()

    val logs = MutableLiveData<List<LogInfo>>()
    var startIndex: Int = 0
    var category = -1
    var keyword = ""
    var level = -1
    var order = SortOrder.DESC
    var appId: String = ""

    fun refreshLogs() {
        // Entries before startIndex are left out of every refresh without being deleted.
        val originList = if (startIndex > 0) {
            originLogs.subList(startIndex, originLogs.size)
        } else {
            originLogs
        }
        val filterLogs = originList.filter { !shouldFilter(it) }.toMutableList()
        if (filterLogs.size > 1) {
            // Sorted oldest first; the sort is stable, so equal times keep arrival order before
            // the reversal for DESC.
            filterLogs.sortWith(TimeComparator())
        }
        if (order == SortOrder.DESC) {
            filterLogs.reverse()
        }
        // postValue lets this run off the main thread.
        logs.postValue(filterLogs)
    }

    @Synchronized
    fun addLog(log: LogInfo) {
        originLogs.add(log)
        refreshLogs()
    }

    private fun shouldFilter(log: LogInfo): Boolean {
        // app_id
        if (appId.isNotEmpty()) {
            // Logs with a null appId pass any app filter.
            if (log.appId != null && log.appId != appId) {
                return true
            }
        }

        // category
        if (category > -1 && log.category != category) {
            return true
        }

        // level
        if (level > -1 && log.level < level) {
            // level keeps logs at or above it; -1 in category or level disables that check.
            return true
        }

        // keyword
        if (keyword.isNotEmpty()) {
            val text = log.toString().lowercase(Locale.getDefault())
            // Every non-empty space-separated word must occur case-insensitively in the log's
            // text; for "net Error" both net and error are required.
            val keywords = keyword.lowercase(Locale.getDefault()).split(" ")
            for (key in keywords) {
                if (key.isNotEmpty() && !text.contains(key)) {
                    return true
                }
            }
        }
        return false
    }

    class Factory {
        @Synchronized
        fun getInstance(): LogFilterStore {
            // Created lazily under this method's lock; the instance lives in the companion, so all
            // callers share one store.
            if (instance == null) {
                instance = LogFilterStore()
            }
            return instance!!
        }
    }

    private class TimeComparator : Comparator<LogInfo> {
        override fun compare(o1: LogInfo, o2: LogInfo): Int {
            return compareValues(o1.time, o2.time)
        }
    }

    companion object {
        val factory = Factory()
        private var instance: LogFilterStore? = null
    }
}
