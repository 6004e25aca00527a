/*
 * Shows a status page of five StatusItemView rows, which start in a running state and are filled
 * in later by observers. While the view is attached, it follows the version LiveData and the
 * current app id. Each new app id goes through bindAppObservers, which detaches the fragment's
 * observers from the previously bound app and from the shared stores, then attaches new config,
 * session-info and init-status observers for the new app. updateStatusMap turns a local config and
 * a remote config into the entries shown in the module row. The observer fields and boundAppId are
 * the state that every app switch reads and rewrites.
 */
package com.bytedance.applog.devtools.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.AccountConfig
import com.bytedance.applog.devtools.AppInfoRegistry
import com.bytedance.applog.devtools.ClassUtils
import com.bytedance.applog.devtools.ConfigStatusObserver
import com.bytedance.applog.devtools.EventListViewModel
import com.bytedance.applog.devtools.NetworkInfoStore
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.RequestTask
import com.bytedance.applog.devtools.StatusReporter
import com.bytedance.applog.devtools.SwitchStatusObserver
import com.bytedance.applog.devtools.ui.component.StatusItemView
import com.bytedance.applog.devtools.StatusChangeObserver
import org.json.JSONObject

/**
 * 检测信息的页面
 */
class StatusFragment(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * All five are non-null vals assigned in init from the inflated layout, so the layout must
     * contain each of these ids.
     */
    val checkVersionItem: StatusItemView
    val checkInitItem: StatusItemView
    val checkModuleItem: StatusItemView
    val checkRemoteItem: StatusItemView
    val checkUploadItem: StatusItemView

    /**
     * Each field keeps the exact instance that was registered, so it can be removed later; null
     * means nothing is attached. In this file, the last four are only ever cleared.
     */
    var configObserver: Observer<JSONObject>? = null
    var switchObserver: Observer<JSONObject>? = null
    var initStatusObserver: Observer<String>? = null
    var networkObserver: Observer<List<RequestTask>>? = null
    var cacheObserver: Observer<List<String>>? = null
    var collectObserver: Observer<List<String>>? = null
    var uploadObserver: Observer<List<String>>? = null

    /** The app id whose LiveData the observers above are attached to. */
    var boundAppId: String? = null

    companion object {
        /**
         * optBoolean defaults to false, so a missing key counts as off in either config. The map
         * built here holds four entries, or five when the account check below adds one.
         */
        fun updateStatusMap(
            fragment: StatusFragment,
            appId: String,
            hasTracker: Boolean,
            localConfig: JSONObject,
            remoteConfig: JSONObject
        ) {
            val statusMap = mutableMapOf<String, String>()
            val localFullTrack = localConfig.optBoolean("全埋点开关", false)
            val remoteFullTrack = remoteConfig.optBoolean("全埋点开关", false)
            val localAb = localConfig.optBoolean("AB实验开关", false)
            val remoteAb = remoteConfig.optBoolean("AB实验开关", false)

            // Equal values give a single word. Differing values give the local state followed by
            // the service state, so local true and remote false gives "本地开启,服务关闭".
            val ftStr = when {
                localFullTrack == remoteFullTrack -> {
                    if (localFullTrack) "开启" else "关闭"
                }
                else -> {
                    val s1 = if (localFullTrack) "本地开启,"
                    else "本地关闭,"
                    val s2 = if (remoteFullTrack) "服务开启"
                    else "服务关闭"
                    "$s1$s2"
                }
            }
            // The "W:" prefix is added only when both sides are on and the Tracker class is
            // absent; differing values never get it.
            val ftWarning = if (!hasTracker && localFullTrack && remoteFullTrack) {
                // 全埋点已开启但缺少 Tracker 类时给出警告
                "W:${ftStr}但非全埋点版本"
            } else {
                ftStr
            }
            statusMap["全埋点开关"] = ftWarning

            val abStr = when {
                localAb == remoteAb -> {
                    if (localAb) "开启" else "关闭"
                }
                else -> {
                    val s1 = if (localAb) "本地开启,"
                    else "本地关闭,"
                    val s2 = if (remoteAb) "服务开启"
                    else "服务关闭"
                    "$s1$s2"
                }
            }
            statusMap["AB实验开关"] = abStr

            // Only the local config is read here; the remote value of this switch is ignored.
            val h5Str = if (localConfig.optBoolean("H5打通开关", false)) {
                "开启"
            } else {
                "关闭"
            }
            statusMap["H5打通开关"] = h5Str

            statusMap["DevTools版本"] = "2.2.1"

            // The entry is added only when no account is configured for appId; otherwise the key
            // is left out entirely.
            if (!AccountConfig.apps.containsKey(appId)) {
                statusMap["DevTools功能"] = "W:AK&SK未设置"
            }

            // Of the five rows, this method updates only the module row.
            fragment.checkModuleItem.showStatus(statusMap)
        }

        fun bindAppObservers(fragment: StatusFragment, appId: String) {
            // Checked once per call and passed to both new observers. ConfigStatusObserver takes
            // it before appId, while SwitchStatusObserver takes it after.
            val hasTracker = ClassUtils.isClassPresent("com.bytedance.applog.tracker.Tracker")

            // The old observers are removed from the LiveData of the app they were attached to.
            val boundState = AppInfoRegistry.instance.getState(fragment.boundAppId ?: appId)
            // boundAppId is read before it is overwritten. On the first call it is null, so the
            // lookup falls back to the new appId and no observer fields are set yet. Switching
            // from A to B removes observers from A's state and attaches new ones to B's.
            fragment.boundAppId = appId
            // Without this removal, the old observer would keep receiving the previous app's
            // config alongside the new one.
            fragment.configObserver?.also {
                boundState.configLiveData.removeObserver(it)
                fragment.configObserver = null
            }
            fragment.configObserver = ConfigStatusObserver(fragment, hasTracker, appId).also {
                AppInfoRegistry.instance.getState(appId).configLiveData.observeForever(it)
            }
            fragment.switchObserver?.also {
                boundState.sessionInfoLiveData.removeObserver(it)
                fragment.switchObserver = null
            }
            fragment.switchObserver = SwitchStatusObserver(fragment, appId, hasTracker).also {
                AppInfoRegistry.instance.getState(appId).sessionInfoLiveData.observeForever(it)
            }
            fragment.initStatusObserver?.also {
                boundState.initStatusLiveData.removeObserver(it)
                fragment.initStatusObserver = null
            }
            // StatusChangeObserver attaches these again once the new app has started.
            fragment.networkObserver?.also {
                NetworkInfoStore.getInstance().networkListData.removeObserver(it)
                fragment.networkObserver = null
            }
            fragment.collectObserver?.also {
                EventListViewModel.instanceHolder.getInstance().receivedAppIds.removeObserver(it)
                fragment.collectObserver = null
            }
            fragment.cacheObserver?.also {
                EventListViewModel.instanceHolder.getInstance().savedAppIds.removeObserver(it)
                fragment.cacheObserver = null
            }
            fragment.uploadObserver?.also {
                EventListViewModel.instanceHolder.getInstance().uploadResults.removeObserver(it)
                fragment.uploadObserver = null
            }
            // initStatusLiveData gets a fresh observer on every call, after all the other removals
            // have finished.
            fragment.initStatusObserver = StatusChangeObserver(fragment, appId)
            // The !! cannot fail because the field was assigned on the previous line.
            AppInfoRegistry.instance.getState(appId).initStatusLiveData.observeForever(fragment.initStatusObserver!!)
        }
    }

    /**
     * Properties initialize in declaration order, so the two listeners below are created after
     * this block runs; they are used only from onAttachedToWindow, after construction.
     */
    init {
        View.inflate(context, R.layout.fragment_status, this)
        this.checkVersionItem = findViewById(R.id.check_version)
        this.checkInitItem = findViewById(R.id.check_init)
        this.checkModuleItem = findViewById(R.id.check_module)
        this.checkRemoteItem = findViewById(R.id.check_remote)
        this.checkUploadItem = findViewById(R.id.check_upload)

        this.checkVersionItem.showRunning()
        this.checkInitItem.showRunning()
        this.checkModuleItem.showRunning()
        this.checkRemoteItem.showRunning()
        this.checkUploadItem.showRunning()
    }

    private val versionListener = Observer<Map<String, String>> { checkVersionItem.showStatus(it) }

    /**
     * LiveData delivers its latest value to a newly registered observer, so attaching immediately
     * binds the current app if one is set.
     */
    private val appIdListener = Observer<String> {
        bindAppObservers(this, it)
    }

    /**
     * The version and the current app id are observed only while attached, so a discarded view is
     * not kept by their LiveData.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        StatusReporter.instance.versionLiveData.observeForever(versionListener)
        AppInfoRegistry.currentAppIdLiveData.observeForever(appIdListener)
    }

    /**
     * Removing the same instances registered in onAttachedToWindow lets a later re-attach register
     * them again cleanly.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        StatusReporter.instance.versionLiveData.removeObserver(versionListener)
        AppInfoRegistry.currentAppIdLiveData.removeObserver(appIdListener)
    }
}
