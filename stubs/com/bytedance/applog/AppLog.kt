// Stand-in for the analytics SDK's entry point (the SDK is not served).
package com.bytedance.applog

object AppLog {
    /** A new AppLogInstance; see that class for what it does and on which threads. */
    @JvmStatic
    fun newInstance(): IAppLogInstance? = AppLogInstance()
}
