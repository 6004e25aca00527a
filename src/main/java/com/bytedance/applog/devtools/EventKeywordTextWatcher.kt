/*
 * After each edit, stores the text as the model's keyword and refilters its events; a non-empty
 * keyword is also logged as devtools_search_event, which EventHolder drops by its name prefix.
 */
package com.bytedance.applog.devtools

import android.text.Editable
import android.text.TextWatcher
import org.json.JSONObject

class EventKeywordTextWatcher : TextWatcher {
  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
  override fun afterTextChanged(s: Editable?) {
    s?.run { toString() }
      ?.also { keyword ->
        EventListViewModel.instanceHolder.getInstance()
          .also { model ->
            model.keyword = keyword
            // Runs after the keyword is set, so the filter uses the new text.
            model.refreshFilteredEvents()
          }

        if (keyword.length > 0) {
          JSONObject()
            .also { it.put("key", keyword) }
            .also { DevToolsAppLog.appLogInstance?.onEventV3("devtools_search_event", it) }
        }
      }
  }
}
