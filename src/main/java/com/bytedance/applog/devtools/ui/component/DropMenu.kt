/*
 * Drop-down selector that shows the current choice in a text view next to an arrow. A click opens
 * a PopupMenuView over the items list and rotates the arrow to 180 degrees. Picking an item writes
 * it into the text view and then forwards it to the selection listener. Dismissing the popup turns
 * the arrow back to 0. setItems replaces the list that the popup reads.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.devtools.DropMenuCallback
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.PopupMenuView
import com.bytedance.applog.devtools.R

class DropMenu(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    @SuppressLint("CustomViewStyleable")
    private val styledAttrs: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.DevTools)
    /**
     * Filled by setItems; each click creates a new popup over this list.
     */
    private val items: MutableList<String> = mutableListOf()
    private var selectListener: ItemSelectListener? = null
    val textView: TextView
    val arrow: ImageView

    init {
        val mView = inflate(context, R.layout.drop_menu, this)
        this.textView = findViewById<TextView>(R.id.value)
        this.arrow = findViewById<ImageView>(R.id.arrow)
        // Initial text comes from the DevTools_text attribute; the typed array is recycled right
        // after this single read.
        val text = styledAttrs.getString(R.styleable.DevTools_text)
        if (text != null) {
            this.textView.text = text
        }
        styledAttrs.recycle()
        mView.setOnClickListener {
            arrow.animate().rotation(180f)
            PopupMenuView(it, items, object : DropMenuCallback {
                override fun onItemSelected(item: String) {
                    textView.text = item
                    selectListener?.onItemSelected(item)
                }

                override fun onDismiss() {
                    arrow.animate().rotation(0f)
                }

            }, false)
        }
    }

    /**
     * An empty list keeps the shown text. Otherwise a blank or no-longer-listed text falls back to
     * the first item: text "B" with data [A, C] becomes "A". The select listener is not called for
     * this change.
     */
    fun setItems(data: List<String>) {
        this.items.clear()
        this.items.addAll(data)
        if (data.isNotEmpty()) {
            if (textView.text.isEmpty() || !data.contains(textView.text)) {
                textView.text = data[0]
            }
        }
    }

    fun setOnSelectListener(l: ItemSelectListener) {
        this.selectListener = l
    }
}
