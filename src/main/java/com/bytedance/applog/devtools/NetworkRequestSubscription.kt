/*
 * Passes each bus-posted JSON object not from the devtools app itself to NetworkInfoStore, once
 * RequestTask.parse returns a task.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

object NetworkRequestSubscription : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            val requestTask = RequestTask.parse(obj)
            if (requestTask != null) {
                NetworkInfoStore.getInstance().addNetwork(requestTask)
            }
        }
    }

}
