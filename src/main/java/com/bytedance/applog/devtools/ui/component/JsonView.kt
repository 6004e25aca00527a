/*
 * Wraps a JsonViewer with expand/collapse and close buttons, plus setters for the padding and
 * background of its body. setEventJson and setJson both go through bindJson. bindJson uses the
 * viewer's event rendering only for a JSONObject and can hide both buttons for read-only display.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.jsonviewer.JsonViewer
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class JsonView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private var jsonBody: View
    private var jsonContent: JsonViewer
    private var expandCollapseBtn: View
    private var closeBtn: View

    init {
        inflate(context, R.layout.json, this)
        jsonBody = findViewById(R.id.jsonBody)
        jsonContent = findViewById(R.id.json_content)
        expandCollapseBtn = findViewById(R.id.expand_collapse_btn)
        closeBtn = findViewById(R.id.close_btn)
        // The icon follows the state after the toggle: collapsing shows icon_collapse and
        // expanding shows icon_expand.
        expandCollapseBtn.setOnClickListener {
            if (jsonContent.expand) {
                jsonContent.collapseAll()
                findViewById<ImageView>(R.id.expand_collapse_btn_icon).setImageResource(R.drawable.icon_collapse)
            } else {
                jsonContent.expandAll();
                findViewById<ImageView>(R.id.expand_collapse_btn_icon).setImageResource(R.drawable.icon_expand)
            }
        }
    }

    fun setPadding(padding: Int) {
        // Pads all four sides of the body, unlike setPaddingVertical.
        jsonBody.setPadding(padding, padding, padding, padding)
    }
    fun setPaddingVertical(padding: Int) {
        // Clears any horizontal padding set earlier by setPadding.
        jsonBody.setPadding(0, padding, 0, padding)
    }

    fun setJsonBackground(id: Int) {
        jsonBody.setBackgroundResource(id)
    }

    fun setEventJson(json: Any) {
        bindJson(json, true, false)
    }
    fun setJson(json: Any) {
        bindJson(json, false, false)
    }
    /**
     * With isEvent set, a value that is not a JSONObject falls back to setJson. readonly=false
     * does not restore buttons hidden by an earlier read-only bind.
     */
    fun bindJson(json: Any, isEvent: Boolean, readonly: Boolean) {
        if (isEvent && json is JSONObject) {
            jsonContent.setEventJson(json)
        } else {
            jsonContent.setJson(json)
        }
        if (readonly) {
            expandCollapseBtn.visibility = GONE
            closeBtn.visibility = GONE
        }
    }

    fun setCloseOnClickListener(listener: OnClickListener) {
        closeBtn.setOnClickListener(listener)
    }
}
