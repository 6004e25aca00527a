package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * MessagePopup's touch interceptor: it leaves every touch to the popup's normal handling, so a
 * touch outside dismisses it.
 */
class MessagePopupTouchInterceptor : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning false never consumes the touch, so the popup's own outside-touch dismissal
        // still runs.
        return false
    }

    companion object {
        /**
         * It keeps no state, so one shared instance serves every popup.
         */
        val instance = MessagePopupTouchInterceptor()
    }
}
