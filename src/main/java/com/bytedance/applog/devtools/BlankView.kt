/*
 * Inflates the blank layout into a frame whose layout params are fixed at the given width and
 * height.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

@SuppressLint("ViewConstructor", "Recycle")
class BlankView(
    context: Context,
    w: Int,
    h: Int
) : FrameLayout(context) {
  init {
    inflate(context, R.layout.blank, this)
    layoutParams = LayoutParams(w, h)
  }
}
