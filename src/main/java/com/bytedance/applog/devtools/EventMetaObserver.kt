/*
 * Turns a JSON array of event metadata into EventMeta entries on the per-app validator, then has
 * every listed event refresh its counts. Entries that are not objects, or that lack a non-empty
 * name, are skipped. An event with a name already present replaces the earlier entry.
 */
package com.bytedance.applog.devtools

import android.util.Log
import androidx.lifecycle.Observer
import org.json.JSONArray
import org.json.JSONObject

class EventMetaObserver constructor(private val appId: String) : Observer<JSONArray?> {

    override fun onChanged(r: JSONArray?) {
        val validator: EventMetaValidator = EventMetaValidator.getInstance(appId)
        // Logs a count of 0 for a null array.
        Log.i(
            "EventValidator",
            "Set " + (r?.length() ?: 0).toString() + " event meta to " + validator.appId + "..."
        )
        if (r != null) {
            for (i in 0 until r.length()) {
                // Example: {"name":"login","params":[{"name":"uid","value_type":"int"}]} becomes
                // EventMeta("login", "login", 1, {uid: ParamMeta("uid", "int")}).
                val info: JSONObject = r.optJSONObject(i) ?: continue
                val eventName: String = info.optString("name")
                if (eventName.length > 0) {
                    val parameters = LinkedHashMap<String, ParamMeta>()
                    val lp: JSONArray? = info.optJSONArray("params")
                    if (lp != null) {
                        for (j in 0 until lp.length()) {
                            val param = lp.optJSONObject(j) ?: continue
                            val paramName: String = param.optString("name")
                            if (paramName.length > 0) {
                                parameters[paramName] =
                                    ParamMeta(paramName, param.optString("value_type"))
                            }
                        }
                    }
                    validator.events.put(
                        eventName, EventMeta(
                            eventName,
                            info.optString("cn_name", eventName),
                            info.optInt("status", 1),
                            parameters
                        )
                    )
                }
            }
        }
        // Runs even for a null array, so counts are recomputed against whatever meta the validator
        // already holds.
        for (oldEvent in EventListViewModel.instanceHolder.getInstance().events) {
            oldEvent.refreshCounts()
        }
    }
}
