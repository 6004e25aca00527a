/*
 * Row with an icon, a label and an optional number, filled from DevTools attributes in XML or from
 * the secondary constructor in code. The number stays hidden unless a value is given at creation.
 * Its color comes from DevTools_num_color, with #333333 as the fallback.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.devtools.R

@SuppressLint("ViewConstructor")
class IconTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val icon: ImageView
    private val text: TextView
    private val num: TextView

    init {
        inflate(context, R.layout.icon_text, this)
        this.icon = findViewById(R.id.icon)
        this.text = findViewById(R.id.text)
        this.num = findViewById(R.id.num)
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.DevTools)
        val text = styledAttrs.getString(R.styleable.DevTools_text)
        if (text != null) {
            this.text.text = text
        }
        // getString is used only to test whether the icon attribute is set; the value is then read
        // as a drawable.
        val icon = styledAttrs.getString(R.styleable.DevTools_text_icon)
        if (icon != null) {
            this.icon.setImageDrawable(styledAttrs.getDrawable(R.styleable.DevTools_text_icon))
        }
        val num = styledAttrs.getString(R.styleable.DevTools_num)
        if (num != null) {
            this.num.text = styledAttrs.getString(R.styleable.DevTools_num)
            this.num.visibility = VISIBLE
        }
        this.num.setTextColor(
            styledAttrs.getColor(
                R.styleable.DevTools_num_color,
                Color.parseColor("#333333")
            )
        )
        styledAttrs.recycle()
    }

    /**
     * Delegates with null attributes, so no XML values apply; an empty num leaves the number
     * hidden.
     */
    constructor(context: Context, icon: Int, text: String, num: String) : this(context, null) {
        this.text.text = text
        this.icon.setImageResource(icon)
        if (num.isNotEmpty()) {
            this.num.text = num
            this.num.visibility = VISIBLE
        }
    }

    /**
     * Makes this whole view visible, not only the number, so callers can hide a counter with GONE
     * and bring it back here.
     */
    fun setNum(i: Int) {
        this.num.text = i.toString()
        this.visibility = VISIBLE
    }
    fun setText(s: String) {
        this.text.text = s
    }
    fun setTextColor(color: Int) {
        this.text.setTextColor(color)
    }
}
