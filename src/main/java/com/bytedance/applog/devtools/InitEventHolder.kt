/*
 * Copies account identifiers from an init params object into the AppInfoRegistry state for the app
 * id it names, and for the current app also into the devtools' own log headers.
 */
package com.bytedance.applog.devtools

import org.json.JSONObject

internal object InitEventHolder {

    val instance = InitEventHolderInstance()

    internal class InitEventHolderInstance {
        companion object {
            fun updateAccountInfo(instance: InitEventHolderInstance, params: JSONObject) {
                val appId = ClassUtils.getAppIdFrom(params)

                // Missing keys are posted as empty strings rather than skipped, so stale values
                // are overwritten.
                val ssid = params.optString("ssid", "")
                // getState creates the registry if this app id has none yet.
                val registry = AppInfoRegistry.instance
                registry.getState(appId).ssidLiveData.postValue(ssid)
                registry.getState(appId).installIdLiveData.postValue(params.optString("installId", ""))
                registry.getState(appId).uuidLiveData.postValue(params.optString("uuid", ""))
                registry.getState(appId).uuidTypeLiveData.postValue(params.optString("uuidType", ""))
                val did = params.optString("did", "")
                registry.getState(appId).didLiveData.postValue(did)
                val bdDid = params.optString("bdDid", "")
                registry.getState(appId).bdDidLiveData.postValue(bdDid)

                // The current id is read as its latest applied value, so a setCurrentAppId still
                // pending in the main-thread queue does not match here.
                if (appId == AppInfoRegistry.currentAppIdLiveData.value) {
                    DevToolsAppLog.setHeader("from_app_ssid", ssid)
                    DevToolsAppLog.setHeader("from_app_did", did)
                    DevToolsAppLog.setHeader("from_app_bd_did", bdDid)
                }
            }
        }
    }
}
