package com.bytedance.applog.devtools

import android.view.View

/**
 * Closes its dialog, with the slide-out animation.
 */
class CloseListener(private val dialog: DialogView) : View.OnClickListener {
    /**
     * The clicked view is ignored; each listener is tied to the one dialog it was built with.
     */
    override fun onClick(v: View?) {
        dialog.hide()
    }
}

/**
 * The event detail panel's name for the same close button listener.
 */
typealias DismissClickListener = CloseListener
