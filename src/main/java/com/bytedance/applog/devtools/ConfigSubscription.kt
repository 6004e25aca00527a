/*
 * Handles JSONObject events from the EventBus: unless the payload comes from the devtools app
 * itself, its "config" object is merged into the registry state for the payload's app id, and the
 * merged map is posted to observers.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONException
import org.json.JSONObject

object ConfigSubscription : EventBus.Subscription {
    @Throws(JSONException::class)
    override fun sub(obj: Any?) {
        if (obj != null && obj is JSONObject) {
            if (!ClassUtils.isDevToolsApp(obj)) {
                val appId = ClassUtils.getAppIdFrom(obj)
                val registryItem = AppInfoRegistry.instance.getState(appId)
                val config = obj.optJSONObject("config")
                // Merge the received config entries into the app's map and publish the result
                if (config != null) {
                    val keys = config.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Existing keys are overwritten and keys absent from this config are kept,
                        // so info builds up across events.
                        registryItem.info.put(key, config.opt(key))
                    }
                    registryItem.configLiveData.postValue(registryItem.info)
                }
            }
        }
    }
}
