package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_device_register_end (appId, did, installId, ssid, bdDid, uuid, uuidType): the ids the
 * collector assigned, into the app's state.
 */
object DeviceRegisterEndListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        // Payloads of the devtools' own SDK instance are skipped, so only host app ids are
        // recorded.
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            InitEventHolder.InitEventHolderInstance.updateAccountInfo(InitEventHolder.instance, obj)
        }
    }
}
