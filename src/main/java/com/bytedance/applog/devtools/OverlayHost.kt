/*
 * Holds the state for the floating entry overlay: a weak reference to a content frame, an anchor
 * id and the DraggableEntryView. It is reached through one lazily created shared instance.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.widget.FrameLayout
import java.lang.ref.WeakReference

class OverlayHost {

    var contentRef: WeakReference<FrameLayout>? = null
    var anchorId: Int? = null
    var overlay: DraggableEntryView? = null

    /**
     * Returns the activity's android.R.id.content frame, or null after printing the stack trace if
     * the lookup throws.
     */
    fun findContentFrame(activity: Activity): FrameLayout? {
        return try {
            activity.window.decorView.findViewById(android.R.id.content)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    class InstanceHolder {
        /**
         * Synchronized, so the check and the creation run for one caller at a time and concurrent
         * first calls get the same instance.
         */
        @Synchronized
        fun getInstance(): OverlayHost {
            if (OverlayHost.instance == null) {
                instance = OverlayHost()
            }
            return OverlayHost.instance!!
        }
    }

    companion object {
        var instance: OverlayHost? = null
        val holder: InstanceHolder = InstanceHolder()
    }
}
