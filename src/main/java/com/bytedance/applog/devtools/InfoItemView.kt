/*
 * A labelled row that shows a value as plain text, as a JSON tree or as a check state, with a copy
 * button that copies whatever value currently holds. It can be built from XML, reading label and
 * text_value from the DevTools styleable, or in code with a label.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.applog.devtools.ui.component.JsonView
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("ViewConstructor", "CustomViewStyleable")
class InfoItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var label: String = ""
        private set
    var value: Any? = null
        private set

    private val labelView: TextView
    private val textView: TextView
    private val container: LinearLayout
    val tip: TextView
    val checkLayout: RelativeLayout
    val checkIcon: ImageView
    val checkText: TextView
    /**
     * The checked state of a switch row; it also becomes the value that the copy button copies.
     */
    var isChecked: Boolean = false
        set(checked) {
            field = checked
            value = checked
        }
    /**
     * 12dp in pixels, used as the JSON tree's vertical padding; at a display density of 2.0 this
     * is 24px.
     */
    private val density: Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)

    /**
     * The primary constructor, including init, runs first with null attrs, and the label is
     * applied afterwards.
     */
    constructor(context: Context, label: String) : this(context, null) {
        this.label = label
        labelView.text = label
    }

    init {
        inflate(context, R.layout.config_info_item, this)

        container = findViewById(R.id.content)
        tip = findViewById(R.id.tip)
        labelView = findViewById(R.id.label)
        textView = findViewById(R.id.text)
        checkLayout = findViewById(R.id.check)
        checkIcon = findViewById(R.id.check_icon)
        checkText = findViewById(R.id.check_text)
        // label still holds its empty default while init runs, so the styled attributes are read
        // on every construction.
        if (label.isEmpty()) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.DevTools)
            label = array.getString(R.styleable.DevTools_label) ?: ""
            val text = array.getString(R.styleable.DevTools_text_value)
            if (text != null) {
                setText(text)
            }
            array.recycle()
        }
        labelView.text = label
        findViewById<ImageView>(R.id.copy_btn).setOnClickListener {
            // A null value copies an empty string, and the toast names the label.
            ClassUtils.copyToClipboard(context, value?.toString() ?: "", "${label}已复制")
        }
    }

    /**
     * JSONObject and JSONArray are rendered as a JsonView appended to the container while the text
     * view is emptied; each call appends another view. Any other value is shown as its toString
     * text.
     */
    fun setJson(json: Any) {
        if (json is JSONObject || json is JSONArray) {
            textView.visibility = View.VISIBLE
            textView.text = ""
            JsonView(context, null).apply {
                bindJson(json, false, true)
                setPaddingVertical(density.toInt())
            }.run {
                container.addView(this)
            }
            value = json
        } else {
            setText(json.toString())
        }
    }

    fun setText(text: String) {
        textView.text = text
        textView.visibility = View.VISIBLE
        // Showing text hides the check row, and value becomes the text for copying.
        checkLayout.visibility = View.GONE
        value = text
    }

    fun setTip(t: String) {
        tip.visibility = View.VISIBLE
        // For t = "beta" the tip reads (beta).
        tip.text = "($t)"
    }
}
