/*
 * On every edit, stores the whole text as the shared log filter keyword and refreshes the logs. A
 * non-empty keyword is also reported as a devtools_search_log event with the text under key, so
 * clearing the box refreshes the logs without reporting.
 */
package com.bytedance.applog.devtools

import android.text.Editable
import android.text.TextWatcher

import org.json.JSONObject

internal class LogKeywordTextWatcher : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        if (editable != null) {
            val text : String = editable.toString()
            LogFilterStore.factory.getInstance().also {
                it.keyword = text
                it.refreshLogs()
            }
            if (text.isNotEmpty()) {
                val params = JSONObject()
                params.put("key", text)
                DevToolsAppLog.appLogInstance?.onEventV3("devtools_search_log", params)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
