/*
 * Listens to sensor orientation callbacks but decides from the display size, publishing "vertical"
 * or "horizontal" to OrientationStore only when the width-to-height relation flips.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.WindowManager

class OrientationTracker(private val context: Context) : OrientationEventListener(context) {

    /**
     * Remembers the last published orientation so unchanged callbacks, which arrive often, send
     * nothing.
     */
    private var lastOrientation = Configuration.ORIENTATION_UNDEFINED

    override fun onOrientationChanged(orientation: Int) {
        // The display is looked up on every callback, so its size reflects the current rotation.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val display = wm?.defaultDisplay
        if (display != null) {
            val width = display.width
            val height = display.height
            // A square display counts as portrait, since equal width and height take this branch.
            if (width <= height) {
                // setOrientation is called only when the orientation changes. The first callback always
                // calls it, because lastOrientation starts undefined.
                if (lastOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    OrientationStore.holder.getInstance().setOrientation("vertical")
                }
                lastOrientation = Configuration.ORIENTATION_PORTRAIT
            } else {
                if (lastOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    OrientationStore.holder.getInstance().setOrientation("horizontal")
                }
                lastOrientation = Configuration.ORIENTATION_LANDSCAPE
            }
        }
    }
}
