/*
 * Frame layout that inflates the loading layout into itself and shows the given text in its text
 * view.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

class LoadingView(context: Context, text: String) : FrameLayout(context) {
    init {
        inflate(context, R.layout.loading, this)
        findViewById<TextView>(R.id.text).text = text
    }
}
