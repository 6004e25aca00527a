/*
 * Turns a dialog root view's window attachment, detachment and back key into DialogCallback calls.
 * Attaching fires onShow, detaching fires onDismiss before the normal teardown, and a released
 * back key is offered to the callback first.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.RelativeLayout
import com.bytedance.applog.devtools.DialogCallback

class DialogRootView(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {
    private var listener: DialogCallback? = null

    init {
        initFocus()
    }

    /**
     * Made focusable in touch mode and given focus at construction so that key events, including
     * back, are dispatched to this view.
     */
    fun initFocus() {
        isFocusableInTouchMode = true
        isFocusable = true
        requestFocus()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the key-up of back is offered. If onBackPressed returns true the event is consumed;
        // otherwise it continues to normal dispatch.
        if (isAttachedToWindow &&
            event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                if (listener!!.onBackPressed()) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onShow()
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }


    override fun onDetachedFromWindow() {
        listener?.onDismiss()
        super.onDetachedFromWindow()
    }

    /**
     * onShow fires only if the listener is set before the view is attached.
     */
    fun setListener(ls: DialogCallback) {
        this.listener = ls
    }
}
