package com.bytedance.applog.devtools

import android.util.Log

object AppLogDevTools {
    /**
     * 埋点开关，默认开启
     */
    @JvmField
    var trackEnabled = true

    /**
     * 清空时是否移除事件，默认关闭
     */
    @JvmField
    var removeEventWhenClear = false

    /**
     * 清空时是否移除日志，默认关闭
     */
    @JvmField
    var removeLogWhenClear = false

    /**
     * 悬浮球可见性，默认显示
     */
    @JvmField
    var floatingButtonVisible = true

    /**
     * 设置 OpenAPI AK&SK
     * @param appId Application Ins ID
     * @param ak AK
     * @param sk SK
     */
    @JvmStatic
    fun setOpenApiAuthKey(appId: String, ak: String, sk: String) {
        // Credentials are stored only when all three values are non-empty. Otherwise nothing
        // changes and a warning is logged.
        if (appId.isNotEmpty() && ak.isNotEmpty() && sk.isNotEmpty()) {
            AccountConfig.apps[appId] = AccessCredentials(ak, sk)
        } else {
            Log.w("AppLogDevTools", "[setOpenApiAuthKey] param invalid")
        }
    }

    /**
     * Makes the same call as a tap on the floating entry (see FloatingButtonListener).
     */
    @JvmStatic
    fun show() {
        DevToolsPanel.holder.show()
    }
}
