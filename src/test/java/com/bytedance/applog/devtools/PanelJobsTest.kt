/*
 * Drives the devtools end to end in the Robolectric host. Each test starts SDK instances against
 * the test server and waits with idle for their background work and main-thread posts. It then
 * selects an app id, opens the panel by tapping the floating entry, and reads the views and the
 * shared stores. AppInfoRegistry, LogFilterStore, NetworkInfoStore and EventListViewModel keep
 * their state across tests, so each test uses its own app id and looks for its entries with any
 * rather than exact counts. Tests that flip global switches restore them in finally.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bytedance.applog.AppLogInstance
import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1 to 4 and 11: the start-up hook, the floating entry, the panel, the status tab, the switches. */
class PanelJobsTest : TestHost() {

    @Test
    fun providerSubscribesTheListenersToTheSdkBus() {
        val sdk = sdk("job1")
        sdk.onEventV3("buy", null)
        idle(sdk)
        // One event from a fresh instance must reach the registry, the log store, the network
        // store and the event list, which shows the provider hooked the SDK bus at start-up. The
        // status text is compared exactly as it stands.
        assertEquals("已启动", AppInfoRegistry.instance.getState("job1").initStatusLiveData.value)
        assertTrue(LogFilterStore.factory.getInstance().originLogs.any { it.appId == "job1" })
        // At least one captured request of this app must have answered 200.
        assertTrue(NetworkInfoStore.getInstance().networks.any { it.appId == "job1" && it.statusCode == 200 })
        assertTrue(EventListViewModel.instanceHolder.getInstance().events.any { it.getAppId() == "job1" })
    }

    @Test
    fun tapOnFloatingEntryOpensPanelAndBadgeCountsWarnedEvents() {
        val sdk = sdk("job2")
        sdk.onEventV3("buy", null)
        idle(sdk)
        // Selecting job2 before opening makes the panel and the badge follow this app, not one
        // left selected by another test.
        select("job2")
        val activity = resumedActivity()
        val panel = openPanel(activity)
        // The status tab is expected to be the visible one after opening.
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.statusFragment).visibility)
        // The badge reads 1 after the single event sent for this app.
        assertEquals("1", entryOf(activity)!!.findViewById<TextView>(R.id.badge).text)

        // With the switch off, a newly resumed activity gets no entry. The finally restores it
        // because the object keeps its value for the whole JVM, and later tests tap the entry.
        AppLogDevTools.floatingButtonVisible = false
        try {
            assertNull(entryOf(resumedActivity()))
        } finally {
            AppLogDevTools.floatingButtonVisible = true
        }
    }

    @Test
    fun panelSelectsAppIdAndKeepsTheLastTab() {
        // Two instances give the selector two app ids to pick from.
        idle(sdk("job3a"), sdk("job3b"))
        val panel = openPanel(resumedActivity())
        // choose clicks the selector, then the popup row whose text is job3b.
        choose(panel.findViewById(R.id.app_id_btn), "job3b")
        assertEquals("job3b", AppInfoRegistry.currentAppIdLiveData.value)
        assertEquals("job3b", panel.findViewById<TextView>(R.id.app_id_text).text)
        tab<View>(panel, R.id.nav_log, R.id.logFragment)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.statusFragment).visibility)
        // The last tab is stored as log under nav_btn in the devtools_cache preferences, and the
        // reopened panel reads it back.
        assertEquals("log", app.getSharedPreferences("devtools_cache", Context.MODE_PRIVATE).getString("nav_btn", null))

        DevToolsPanel.activeDialog = null // a new process builds a new panel
        val reopened = openPanel(resumedActivity())
        // The rebuilt panel opens on the log tab, not the status tab, because of the stored
        // nav_btn value.
        assertEquals(View.VISIBLE, reopened.findViewById<View>(R.id.logFragment).visibility)
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.statusFragment).visibility)
    }

    @Test
    fun statusTabChecksInitRequestsAndEventFlow() {
        val sdk = sdk("job4")
        sdk.onEventV3("buy", null)
        // flush sends the cached event, so the upload rows can report success.
        sdk.flush()
        idle(sdk)
        select("job4")
        val status = openPanel(resumedActivity()).findViewById<StatusFragment>(R.id.statusFragment)
        assertTrue(texts(status.checkVersionItem).contains(AppLogInstance.SDK_VERSION))
        assertTrue(texts(status.checkInitItem).containsAll(listOf("job4", "已启动")))
        val remote = texts(status.checkRemoteItem)
        // Each check row is a label followed by its result, so the result is read at the label's
        // index plus one.
        assertEquals("正常", remote[remote.indexOf("设备注册接口") + 1])
        assertEquals("正常", remote[remote.indexOf("日志上报接口") + 1])
        // The last six texts are three label and result pairs, and each result must match the same
        // normal text.
        assertEquals(listOf("自定义埋点采集", "正常", "数据本地缓存", "正常", "埋点数据发送", "正常"),
            texts(status.checkUploadItem).takeLast(6))
        // No open API keys were set for job4, so the module item holds the AK&SK text.
        assertTrue(texts(status.checkModuleItem).contains("AK&SK未设置"))
    }

    @Test
    fun switchesGateOwnInstanceAndWhatClearRemoves() {
        AppLogDevTools.trackEnabled = false
        AppLogDevTools.removeEventWhenClear = true
        // As in a process where the devtools' own instance has not started yet.
        DevToolsAppLog.appLogInstance = null
        try {
            val sdk = sdk("job11")
            sdk.onEventV3("buy", JSONObject())
            idle(sdk)
            select("job11")
            val panel = openPanel(resumedActivity())
            assertNull(DevToolsAppLog.appLogInstance)

            tab<View>(panel, R.id.nav_event, R.id.eventFragment).findViewById<View>(R.id.clear).performClick()
            // The event tab's clear empties the shared event list itself, since
            // removeEventWhenClear is on.
            assertTrue(EventListViewModel.instanceHolder.getInstance().events.isEmpty())

            val logs = LogFilterStore.factory.getInstance()
            val count = logs.originLogs.size
            tab<View>(panel, R.id.nav_log, R.id.logFragment).findViewById<View>(R.id.clear).performClick()
            // idle runs the main thread, so the shown log list is updated before the checks.
            idle()
            // The log clear only hides lines: originLogs keeps its size while the shown list
            // becomes empty.
            assertEquals(count, logs.originLogs.size)
            assertTrue(logs.logs.value!!.isEmpty())
        } finally {
            // Both switches live on an object that outlives the test, so they are restored for
            // later tests.
            AppLogDevTools.trackEnabled = true
            AppLogDevTools.removeEventWhenClear = false
        }
    }
}
