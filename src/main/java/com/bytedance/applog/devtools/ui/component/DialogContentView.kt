/*
 * Caps the height of a dialog's content so it fits inside the shared root layout held by
 * DialogView. During measurement it reads the root's measured size and, on Android P and later,
 * the activity window's display cutout safe insets. It then passes an AT_MOST height spec to
 * RelativeLayout and leaves the width spec unchanged. A top allowance set through setTopLess is
 * subtracted on the next measure pass.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.bytedance.applog.devtools.DialogView

class DialogContentView(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {
    /**
     * Pixels reserved above the content and subtracted from the height cap; zero until setTopLess
     * is called.
     */
    private var topLess = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val uiFactory = DialogView.factory
        // Root height without the display cutout insets
        val height =
            if (DialogView.rootLayout != null && DialogView.activityRef != null) {
                // Stays all zero below Android P, or when the decor view has no root insets or no
                // cutout, so the full root height is used.
                val cutoutInsets = Rect()
                if (DialogView.activityRef != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val window = DialogView.activityRef!!.get()!!.window
                    val decorView = window.decorView
                    val rootWindowInsets = decorView.rootWindowInsets
                    if (rootWindowInsets != null) {
                        val cutout = rootWindowInsets.displayCutout
                        if (cutout != null) {
                            cutoutInsets.set(
                                cutout.safeInsetLeft,
                                cutout.safeInsetTop,
                                cutout.safeInsetRight,
                                cutout.safeInsetBottom
                            )
                        }
                    }
                }
                DialogView.rootLayout!!.get()!!.measuredHeight - cutoutInsets.bottom - cutoutInsets.top
            } else {
                0
            }
        val width =
            if (DialogView.rootLayout != null && DialogView.activityRef != null) {
                DialogView.rootLayout!!.get()!!.measuredWidth
            } else {
                0
            }
        // The ratio is 0.8 when the root's measured width exceeds the factory's root height,
        // otherwise 0.9.
        val ratio = if (width > uiFactory.getRootHeight()) 0.8 else 0.9
        // Example: root height 2000 with cutout top 80 and bottom 0 gives 1920, ratio 0.9 gives
        // 1728, and topLess 100 caps the content at 1628. Without rootLayout or activityRef the
        // height is 0.
        val maxHeight = (height * ratio).toInt() - topLess
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        )
    }

    /**
     * Takes effect at the next measure pass; the setter does not request a new layout itself.
     */
    fun setTopLess(topLess: Int) {
        this.topLess = topLess
    }
}
