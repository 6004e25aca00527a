/*
 * Wraps the inflated warning_tag layout and exposes its single text view, which setText fills. The
 * view is public, so callers can also style it directly.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.bytedance.applog.devtools.R

@SuppressLint("ViewConstructor", "Recycle")
class WarningTag(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {
    val textView: TextView

    init {
        inflate(context, R.layout.warning_tag, this)
        textView = this.findViewById(R.id.text)
    }

    fun setText(txt: String) {
        textView.text = txt
    }
}
