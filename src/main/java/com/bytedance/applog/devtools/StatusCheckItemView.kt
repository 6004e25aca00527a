/*
 * Inflates a label-and-value row into itself and fills it from the constructor arguments, coloring
 * the value text.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Only a code constructor exists, so the view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor", "Recycle")
class StatusCheckItemView(context: Context, label: String, text: String, textColor: Int): FrameLayout(context) {
    init {
        inflate(context, R.layout.status_check_item, this)
        val labelView = findViewById<TextView>(R.id.label)
        val textView = findViewById<TextView>(R.id.text)
        labelView.text = label
        textView.text = text
        textView.setTextColor(textColor)
    }
}
