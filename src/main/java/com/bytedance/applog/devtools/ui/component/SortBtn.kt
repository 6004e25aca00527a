/*
 * Icon button that holds an ascending or descending SortOrder, starting at ASC. A click flips the
 * order, swaps the icon to match and notifies the listener. applySortOrder sets a given order the
 * same way from code.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.applog.devtools.OnSortListener
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.SortOrder

@SuppressLint("ViewConstructor", "Recycle")
class SortBtn(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val icon: ImageView
    private var sortOrder = SortOrder.ASC
    private var listener: OnSortListener? = null

    init {
        val mView = inflate(context, R.layout.sort_btn, this)
        icon = mView.findViewById(R.id.btn)
        // The listener is called after the new order is stored, so it receives the updated value.
        icon.setOnClickListener {
            if (this.sortOrder == SortOrder.ASC) {
                this.icon.setImageResource(R.drawable.sort_desc_icon)
                this.sortOrder = SortOrder.DESC
                listener?.onSortChanged(sortOrder)
            } else {
                this.icon.setImageResource(R.drawable.sort_asc_icon)
                this.sortOrder = SortOrder.ASC
                listener?.onSortChanged(sortOrder)
            }
        }
    }

    fun setListener(l: OnSortListener) {
        this.listener = l
    }


    /**
     * Notifies the listener even when s equals the current order, so setting ASC on a fresh button
     * still calls onSortChanged.
     */
    fun applySortOrder(s: SortOrder) {
        when (s) {
            SortOrder.DESC -> {
                this.icon.setImageResource(R.drawable.sort_desc_icon)
                this.sortOrder = SortOrder.DESC
                listener?.onSortChanged(sortOrder)
            }
            SortOrder.ASC -> {
                this.icon.setImageResource(R.drawable.sort_asc_icon)
                this.sortOrder = SortOrder.ASC
                listener?.onSortChanged(sortOrder)
            }
        }
    }
}
