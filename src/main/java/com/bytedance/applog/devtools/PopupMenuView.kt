/*
 * Builds a dropdown PopupWindow anchored below root and fills it with one TextView row per string
 * in data. Construction inflates the layout, then either shows the popup at once or waits for a
 * click on root, depending on showOnClick. Tapping a row reports its text to
 * listener.onItemSelected and then dismisses the popup. Every dismissal, whether from an item or
 * otherwise, reaches listener.onDismiss. populateItems can be called again after data is replaced,
 * to rebuild the rows.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

class PopupMenuView(val root: View, var data: List<String>,
                    val listener: DropMenuCallback,
                    val showOnClick: Boolean
) {

    lateinit var itemContainer: LinearLayout
    lateinit var popupWindow: PopupWindow

    private fun initPopup() {
        val popupView: View = LayoutInflater.from(root.context).inflate(R.layout.popup_menu, null ,false)
        itemContainer = popupView.findViewById(R.id.list)
        // The last constructor argument makes the popup focusable. The dismiss listener fires for
        // every dismissal, including the one that follows an item click.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isTouchable = true
            setTouchInterceptor(OutsideTouchInterceptor)
            setBackgroundDrawable(ColorDrawable(0))
            setOnDismissListener {
                listener.onDismiss()
            }
        }
        populateItems()
        // 根据模式选择显示方式
        if (showOnClick) {
            // 点击显示模式：绑定点击监听器
            root.setOnClickListener {
                popupWindow.showAsDropDown(root, 0, 2)
            }
        } else {
            // 默认模式：自动显示
            showPopup()
        }
    }

    init {
        initPopup()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun populateItems() {
        // Clears the previous rows so that a repeated call does not duplicate them; with empty
        // data the popup shows no rows.
        itemContainer.removeAllViews()
        data.forEach { item ->
            val itemView =
                LayoutInflater.from(root.context).inflate(R.layout.popup_menu_item, itemContainer, false) as TextView
            itemView.apply {
                text = item
                setOnClickListener(PopupItemClickListener(item, this@PopupMenuView))
                setOnHoverListener(HoverHighlightListener)
            }
            itemContainer.addView(itemView)
        }
    }

    fun showPopup() {
        popupWindow.showAsDropDown(root, 0, 2)
    }

    // Leaves every touch to the popup's normal handling.
    private object OutsideTouchInterceptor : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return false
        }
    }

    private class PopupItemClickListener(
        private val text: String,
        private val menu: PopupMenuView
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The callback runs before dismiss, so onItemSelected always precedes onDismiss for a
            // tapped row.
            menu.listener.onItemSelected(text)
            menu.popupWindow.dismiss()
        }
    }

    private object HoverHighlightListener : View.OnHoverListener {
        override fun onHover(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_HOVER_ENTER ->
                    v.setBackgroundColor(0xFF888888L.toInt())
                MotionEvent.ACTION_HOVER_EXIT ->
                    v.setBackgroundColor(0x00000000L.toInt())
            }
            return false
        }
    }
}
