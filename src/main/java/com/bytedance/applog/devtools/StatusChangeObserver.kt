/*
 * Rebuilds a four-row init summary for one appId from AppInfoRegistry on every status update. It
 * also classifies the configured service domain into one of three environment labels. The row
 * names in the remote and local maps are shared between the fragment panels and the observers,
 * because the same map objects are handed to both. The observers later update those rows as
 * traffic and events arrive.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment

// Observer for the init status string. It renders the init panel and, once "已启动" arrives,
// subscribes the network observer and the three event observers so those panels only start
// listening after init has completed.
class StatusChangeObserver(private val fragment: StatusFragment,
                           private val appId: String
) : Observer<String> {
    override fun onChanged(value: String) {
        val initStatus = LinkedHashMap<String, String>()
        initStatus["APP ID"] = appId
        // A missing channel value becomes an empty string rather than null.
        initStatus["渠道"] = AppInfoRegistry.instance.getState(appId).channelLiveData.value ?: ""
        initStatus["启动状态"] = value
        val configObj = AppInfoRegistry.instance.getState(appId).info

        val domainName = configObj.optString("服务域名配置")
        // The substring checks run in order; for example, a domain containing
        // klink.volceapplog.com/service/2/ yields 国内SaaS. Anything that matches neither, including
        // a missing config key, falls through to 私有化.
        val domainEnv = if (domainName.contains("klink.volceapplog.com/service/2/")) "国内SaaS"
        else if (domainName.contains("snssdk.com/service/2/")) "海外SaaS"
        else "私有化"

        initStatus["服务环境"] = domainEnv
        fragment.checkInitItem.showStatus(initStatus)
        // Only this exact status opens the remote and local panels; any other value updates the
        // init rows alone.
        if ("已启动".equals(value)) {
            val remoteModules = LinkedHashMap<String, String>()
            remoteModules["日志上报接口"] = "L:监听中..."
            remoteModules["服务配置接口"] = "L:监听中..."
            remoteModules["设备注册接口"] = "L:监听中..."
            remoteModules["设备激活检查接口"] = "L:监听中..."
            remoteModules["AB实验配置接口"] = "L:监听中..."
            remoteModules["用户属性接口"] = "L:监听中..."
            fragment.checkRemoteItem.showDetails(remoteModules)

            // Uses the same keys as remoteModules and maps each panel row to the request path that
            // row tracks.
            val remotePaths = LinkedHashMap<String, String>()
            remotePaths["日志上报接口"] = "/service/2/app_log/"
            remotePaths["服务配置接口"] = "/service/2/log_settings/"
            remotePaths["设备注册接口"] = "/service/2/device_register/"
            remotePaths["设备激活检查接口"] = "/service/2/app_alert_check/"
            remotePaths["AB实验配置接口"] = "/service/2/abtest_config/"
            remotePaths["用户属性接口"] = "/service/2/profile/"
            fragment.networkObserver = StatusListObserver(fragment, appId, remotePaths, remoteModules)

            // observeForever has no lifecycle owner, so the instance stored on fragment is the
            // handle needed to remove this observer later.
            NetworkInfoStore.getInstance().networkListData.observeForever(fragment.networkObserver!!)

            val localModules = LinkedHashMap<String, String>()
            localModules["自定义埋点采集"] = "L:监听中..."
            localModules["数据本地缓存"] = "L:监听中..."
            localModules["埋点数据发送"] = "L:监听中..."
            fragment.checkUploadItem.showDetails(localModules)

            // The three local observers share one localModules map, and each watches a different
            // EventListViewModel stream.
            fragment.collectObserver = CollectStatusObserver(fragment, appId, localModules)
            EventListViewModel.instanceHolder.getInstance().receivedAppIds.observeForever(fragment.collectObserver!!)

            fragment.cacheObserver = CacheStatusObserver(fragment, appId, localModules)
            EventListViewModel.instanceHolder.getInstance().savedAppIds.observeForever(fragment.cacheObserver!!)

            fragment.uploadObserver = EventStatusObserver(fragment, appId, localModules)
            EventListViewModel.instanceHolder.getInstance().uploadResults.observeForever(fragment.uploadObserver!!)
        }
    }
}
