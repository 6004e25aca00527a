// Stand-in for the analytics SDK's init options (the SDK is not served).
package com.bytedance.applog

class InitConfig(val appId: String, val channel: String) {
    var appName: String? = null
    var isAutoTrackEnabled = true
    var isAbEnable = false
    var isAutoTrackFragmentEnabled = false
    var isLogEnable = false
    var isMonitorEnabled = false
    var isAutoStart = true
    /**
     * Base URL of the collector the instance reports to (scheme, host and port, e.g. the stand-in
     * server's baseUrl); requests go to <collectorUrl>/service/2/...
     */
    var collectorUrl: String = ""
}
