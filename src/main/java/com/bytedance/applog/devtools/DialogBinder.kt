package com.bytedance.applog.devtools

import android.graphics.Rect
import android.view.View

/**
 * Content of a DialogView: DialogView inflates layoutRes into view, and DialogBoxAnimator binds it
 * when it first moves it into the dialog's panel.
 */
abstract class DialogBinder(val layoutRes: Int) {

    /**
     * Null until DialogView inflates layoutRes.
     */
    var view: View? = null

    /**
     * Runs once, when the view first enters the panel; by default it hands over to onShow.
     */
    open fun bind(dialog: DialogView, view: View) {
        onShow(dialog, view)
    }

    open fun onShow(dialog: DialogView, view: View) {
    }

    open fun onHide() {
    }

    /**
     * Called by the animator as the dialog starts to slide out; by default it hands over to onHide.
     */
    open fun onDismissed() {
        onHide()
    }

    /**
     * True drops the dialog from DialogView.dialogs once it is dismissed.
     */
    open fun shouldRemove(): Boolean {
        return true
    }

    open fun shouldDismissOnTouchOutside(): Boolean {
        return true
    }

    /**
     * Padding for the dialog's content panel; a side below 0 keeps the panel's own padding.
     */
    open fun getPanelMargin(): Rect {
        // All four sides are -1, so by default the panel keeps its own padding everywhere.
        return Rect(-1, -1, -1, -1)
    }

    open fun getBounds(): Rect {
        // Defaults to the panel margin, so overriding getPanelMargin alone changes both.
        return getPanelMargin()
    }
}
