package com.bytedance.applog.devtools

/**
 * DialogRootView's listener for back presses and for attaching to and detaching from the window.
 */
interface DialogCallback {
    /**
     * Returns true when the back press was handled.
     */
    fun onBackPressed(): Boolean

    /**
     * Called on attaching to the window; onDismiss is called on detaching.
     */
    fun onShow()

    fun onDismiss()
}
