/*
 * Dialog binder that shows a JSON object in the inflated JsonView and gives its close button a
 * CloseListener for the dialog; any other view type is left unbound.
 */
package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.devtools.ui.component.JsonView
import org.json.JSONObject

class JsonViewItem(val json: JSONObject) : DialogBinder(R.layout.jsonview) {
    override fun bind(dialog: DialogView, view: View) {
        if (view is JsonView) {
            view.setJson(json)
            view.setCloseOnClickListener(CloseListener(dialog))
        }
    }
}
