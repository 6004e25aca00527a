/*
 * Starts the tracker's AppLog when the server config reports the domain setting "SaaS默认" together
 * with the region "国内". A missing region counts as "国内", and any other pair does nothing.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

import org.json.JSONObject

internal class ServerConfigObserver(
    private val starter: DevToolsAppLog.DevToolsTracker.HeaderSyncObserver
) : Observer<JSONObject> {
    override fun onChanged(json: JSONObject) {
        val domainConfig: String? = json.optString("服务域名配置")
        val region: String = json.optString("AppLog版本地区", "国内")
        if (domainConfig == "SaaS默认" && region == "国内") {
            this.starter.appLog.start()
        }
    }
}
