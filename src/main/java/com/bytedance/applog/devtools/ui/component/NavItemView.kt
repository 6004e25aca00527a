/*
 * Navigation entry with an icon and a label read from DevTools attributes; it starts in the
 * unselected look.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.devtools.R

@SuppressLint("ViewConstructor", "Recycle")
class NavItemView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    @SuppressLint("CustomViewStyleable")
    val styledAttrs: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.DevTools)
    val label: TextView

    val iconView: ImageView

    init {
        inflate(context, R.layout.nav_item, this)
        this.label = findViewById(R.id.text)
        this.iconView = findViewById(R.id.icon)
        // A missing text attribute leaves the label empty.
        val text = styledAttrs.getString(R.styleable.DevTools_text) ?: ""
        label.text = text
        this.applyUnselectedStyle()
    }


    /**
     * Applies the unselected_icon drawable and the grey label color; it can be called again at any
     * time to restore this look.
     */
    fun applyUnselectedStyle() {
        this.iconView.setImageDrawable(styledAttrs.getDrawable(R.styleable.DevTools_unselected_icon))
        this.label.setTextColor(Color.parseColor("#86909C"))
    }
}
