/*
 * Shows an event's JSON together with counters from the EventMetaValidator for the given app id.
 * bindEvent hands the JSON to the JsonViewer and checks the event name. It then walks the event's
 * params object to count all parameters, new ones, flagged ones and declared ones that are absent.
 * For each count it shows or hides an IconTextView. The expand/collapse button toggles the whole
 * tree and swaps its icon to match.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.applog.devtools.DevToolsEvent
import com.bytedance.applog.devtools.EventMetaValidator
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.jsonviewer.JsonViewer
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class EventJsonView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private var jsonBody: View
    private var jsonContent: JsonViewer
    private var paramsTotal: IconTextView
    private var newParamsTotal: IconTextView
    private var warnParamsTotal: IconTextView
    private var lostParamsTotal: IconTextView
    private var eventWarningTotal: IconTextView
    private var expandCollapseBtn: View
    private var closeBtn: View

    init {
        inflate(context, R.layout.event_json, this)
        jsonBody = findViewById(R.id.jsonBody)
        jsonContent = findViewById(R.id.json_content)
        paramsTotal = findViewById(R.id.params_total)
        warnParamsTotal = findViewById(R.id.warn_params_total)
        newParamsTotal = findViewById(R.id.new_params_total)
        lostParamsTotal = findViewById(R.id.lost_params_total)
        eventWarningTotal = findViewById(R.id.event_warning_total)
        expandCollapseBtn = findViewById(R.id.expand_collapse_btn)
        closeBtn = findViewById(R.id.close_btn)
        expandCollapseBtn.setOnClickListener {
            // Reads the viewer's current expand state, so the icon stays in step with the tree
            // whichever way it was last toggled.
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
        jsonBody.setPadding(padding, 0, padding, 0)
    }

    /**
     * When the event has no name, every counter stays zero and the name-warning view keeps its
     * previous visibility. A missing params object is treated as empty.
     */
    fun bindEvent(appId: String, event: DevToolsEvent) {
        jsonContent.setEventJson(event.json, appId)

        val validator = EventMetaValidator.getInstance(appId)

        var paramsTotalCount = 0
        var paramsWarnCount = 0
        var paramsNewCount = 0
        var paramsLostCount = 0

        val eventName = event.eventName
        if (eventName != null) {
            // Any non-empty warning counts as one name warning; an empty or null warning hides the
            // view.
            val warning = validator.checkEventName(eventName)
            if (warning != null && warning.isNotEmpty()) {
                eventWarningTotal.setNum(1)
            } else {
                eventWarningTotal.visibility = GONE
            }

            // Declared property names; those still left after the loop are missing from the event
            val missingNames = validator.getPropertyNames(eventName).toMutableList()
            val params = event.json.optJSONObject("params") ?: JSONObject()
            // Each key removes one matching declared name. Example: declared names a, b, c with
            // params {a, d} give a total of 2 and a lost count of 2 (b and c).
            params.keys().forEach { paramName ->
                missingNames.remove(paramName)
                val msg = validator.checkPropertyValue(eventName, paramName, params.opt(paramName))
                paramsTotalCount++
                if ("T:新增属性" == msg) {
                    paramsNewCount++
                } else if (msg != null && msg.isNotEmpty()) {
                    paramsWarnCount++
                }
            }
            paramsLostCount = missingNames.size
        }
        // The total counter is only filled when positive and is never hidden here; the others are
        // hidden at zero. setNum makes a counter visible again, so one hidden on an earlier bind
        // reappears once its count becomes positive.
        if (paramsTotalCount > 0) {
            paramsTotal.setNum(paramsTotalCount)
        }
        if (paramsNewCount > 0) {
            newParamsTotal.setNum(paramsNewCount)
        } else {
            newParamsTotal.visibility = GONE
        }
        if (paramsWarnCount > 0) {
            warnParamsTotal.setNum(paramsWarnCount)
        } else {
            warnParamsTotal.visibility = GONE
        }
        if (paramsLostCount > 0) {
            lostParamsTotal.setNum(paramsLostCount)
        } else {
            lostParamsTotal.visibility = GONE
        }
    }

    fun setCloseOnClickListener(listener: OnClickListener) {
        closeBtn.setOnClickListener(listener)
    }
}
