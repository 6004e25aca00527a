package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData

/**
 * Carries the SDK version check ("版本号", "全埋点版本") to the status tab, whose version row
 * observes versionLiveData.
 */
class StatusReporter {

    val versionLiveData = MutableLiveData<Map<String, String>>()

    /**
     * Each report replaces the whole map; when several are posted before the main thread runs,
     * observers see only the last.
     */
    fun report(status: Map<String, String>) {
        // postValue lets this run off the main thread.
        versionLiveData.postValue(status)
    }

    companion object {
        val instance = StatusReporter()
    }
}
