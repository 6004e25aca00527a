// Stand-in for the analytics SDK's instance interface (the SDK is not served).
package com.bytedance.applog

import android.app.Activity
import android.content.Context
import org.json.JSONObject

interface IAppLogInstance {
    fun init(context: Context, config: InitConfig)
    fun start()
    fun onResume(activity: Activity)
    fun onEventV3(event: String, params: JSONObject?)
    fun setHeaderInfo(key: String, value: String?)
    fun setEncryptAndCompress(enable: Boolean)
    fun flush()
}
