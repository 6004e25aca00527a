/*
 * Frame layout that shows a tip message in the text view of the inflated placeholder layout.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

@SuppressLint("ViewConstructor", "Recycle")
class PlaceholderView(context: Context, val tip: String = "暂无内容") : FrameLayout(context) {
    var textView: TextView

    init {
        inflate(context, R.layout.placeholder, this)
        textView = findViewById<TextView>(R.id.text)
        // An empty tip keeps the layout's own text rather than blanking it.
        if (tip.isNotEmpty()) {
            textView.text = tip
        }
    }
}
