/*
 * Applies each edit of the search field as the network store's path filter and refreshes the list,
 * then logs a search event carrying the typed text.
 */
package com.bytedance.applog.devtools

import android.text.Editable
import android.text.TextWatcher
import org.json.JSONObject

class NetworkPathTextWatcher : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        val text = editable.toString()
        val store = NetworkInfoStore.getInstance()
        store.pathFilter = text
        store.refreshList()
        // Clearing the field still refreshes the list, but it sends no tracking event.
        if (text.isNotEmpty()) {
            val json = JSONObject()
            json.put("key", text)
            DevToolsAppLog.trackEvent("devtools_search_net", json)
        }
    }
}
