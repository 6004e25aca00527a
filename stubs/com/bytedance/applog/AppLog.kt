// Stand-in for the analytics SDK's entry point (the SDK is not served).
package com.bytedance.applog

object AppLog {
    @JvmStatic
    fun newInstance(): IAppLogInstance? = TODO("SDK stand-in instance")
}
