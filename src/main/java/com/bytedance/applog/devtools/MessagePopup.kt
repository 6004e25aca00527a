/*
 * Shows a message in a popup just above a given view each time that view is clicked, then forwards
 * the click to an optional listener. The popup is built once in init, and the click handler it
 * installs replaces any earlier click listener on root.
 */
package com.bytedance.applog.devtools

import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class MessagePopup(
    private val root: View,
    private val message: String,
    private val listener: View.OnClickListener?
) {

    private val popupWindow: PopupWindow

    init {
        val messageView =
            LayoutInflater.from(root.context).inflate(R.layout.popup_message, null, false)
        val messageTextView = messageView.findViewById(R.id.text) as TextView
        messageTextView.text = message
        // Created focusable, so touches outside the popup dismiss it.
        popupWindow = PopupWindow(messageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isTouchable = true
        popupWindow.setTouchInterceptor(MessagePopupTouchInterceptor.instance)
        // A transparent background drawable is set so outside-touch dismissal takes effect.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        val resources = messageView.resources
        // 18 dp converted to pixels for the screen density, e.g. 54 px at density 3.
        val distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, resources.displayMetrics)
        root.setOnClickListener {
            val location = IntArray(2)
            root.getLocationOnScreen(location)
            // Measured before showing so measuredHeight is known for the first placement.
            messageView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            // Places the popup so its bottom overlaps root by 18 dp: root at y 600, popup 120 px
            // high and 54 px of overlap give y 534.
            popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, location[0], location[1] - messageView.measuredHeight + distance.toInt())
            listener?.onClick(root)
        }
    }

}
