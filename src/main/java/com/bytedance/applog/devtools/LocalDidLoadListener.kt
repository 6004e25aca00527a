package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * applog_local_did_load: the ids kept from an earlier registration, same keys as
 * applog_device_register_end.
 */
object LocalDidLoadListener : EventBus.Subscription {
    override fun sub(obj: Any?) {
        // Same handling as DeviceRegisterEndListener: the devtools' own payloads are skipped, and
        // other payloads update account info.
        if (obj is JSONObject && !ClassUtils.isDevToolsApp(obj)) {
            InitEventHolder.InitEventHolderInstance.updateAccountInfo(InitEventHolder.instance, obj)
        }
    }
}
