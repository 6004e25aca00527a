package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData

/**
 * Holds the display orientation as LiveData, with one process-wide instance reached through
 * holder.
 */
class OrientationStore {
    /** "vertical" or "horizontal", as OrientationTracker last saw the display. */
    val orientation: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Skips posting when the value already matches, so observers are not re-notified with the same
     * orientation; reads the last set value, which may lag a pending post.
     */
    @Synchronized
    fun setOrientation(orientation: String) {
        if (orientation == this.orientation.getValue()) return
        this.orientation.postValue(orientation)
    }

    class InstanceHolder {
        /**
         * Synchronized so two threads can't each create an instance.
         */
        @Synchronized
        fun getInstance(): OrientationStore {
            if (instance == null) {
                instance = OrientationStore()
            }
            return instance!!
        }
    }

    companion object {
        /**
         * Null until the first holder.getInstance() call creates it.
         */
        var instance: OrientationStore? = null
        val holder = InstanceHolder()
    }
}
