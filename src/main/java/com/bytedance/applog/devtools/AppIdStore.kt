package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData

class AppIdStore {
    val appId: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Skips posting when the value already matches, so observers are not re-notified with the same
     * id; reads the last set value, which may lag a pending post.
     */
    @Synchronized
    fun setAppId(appId: String) {
        if (appId == this.appId.getValue()) return
        this.appId.postValue(appId)
    }

    class InstanceHolder {
        @Synchronized
        fun getInstance(): AppIdStore {
            if (instance == null) {
                instance = AppIdStore()
            }
            return instance!!
        }
    }

    companion object {
        var instance: AppIdStore? = null
        val holder = InstanceHolder()
    }
}
