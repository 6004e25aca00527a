package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_set_abconfig (appId, abConfig): the AB experiments, for the info tab.
 */
object SetAbConfigListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            // A payload without abConfig posts an empty object, clearing the experiments shown
            // before.
            AppInfoRegistry.instance.getState(ClassUtils.getAppIdFrom(obj)).abConfig
                .postValue(obj.optJSONObject("abConfig") ?: JSONObject())
        }
    }
}
