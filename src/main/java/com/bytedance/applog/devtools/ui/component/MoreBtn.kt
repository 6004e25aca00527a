/*
 * Toggle button that, on alternate clicks, rotates its icon to 90 degrees and calls onExpand, or
 * rotates it back to 0 and calls onCollapse.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.applog.devtools.MoreListener
import com.bytedance.applog.devtools.R

@SuppressLint("ViewConstructor", "Recycle")
class MoreBtn(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {


    /**
     * Takes only the values 0 or 90 and records the expanded state; the button starts collapsed.
     */
    private var rotationAngle: Float = 0f
    private var listener: MoreListener? = null

    init {
        val mView = inflate(context, R.layout.more_btn, this)
        val icon = mView.findViewById<ImageView>(R.id.btn_icon)
        mView.setOnClickListener {
            if (rotationAngle > 0) {
                icon.animate().rotation(0f)
                listener?.onCollapse()
            } else {
                icon.animate().rotation(90f)
                listener?.onExpand()
            }
            // Flipped after the listener call, so the listener runs while the old state is still
            // recorded.
            rotationAngle = if (rotationAngle == 0f) 90f else 0f
        }
    }


    fun setListener(l: MoreListener) {
        this.listener = l
    }
}
