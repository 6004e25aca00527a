package com.bytedance.applog.devtools

import android.app.Activity
import android.app.Application
import android.content.pm.ProviderInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.bytedance.applog.AppLogInstance
import com.bytedance.applog.InitConfig
import com.bytedance.applog.devtools.provider.AppLifeCycleProvider
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The host app of the tests. Objects keep their state for the whole JVM while each test gets a new
 * Application, so the provider is created once, as at a process start, and later tests only do
 * what a process start does per app: the provider's context and its activity tracker.
 */
@RunWith(RobolectricTestRunner::class)
abstract class TestHost {
    lateinit var app: Application

    @Before
    fun startProcess() {
        app = RuntimeEnvironment.getApplication()
        AccountConfig.metaBaseUrl = server.baseUrl
        if (!providerCreated) {
            // attachInfo calls the provider's onCreate, which is the work a process start runs.
            AppLifeCycleProvider().attachInfo(app, ProviderInfo())
            providerCreated = true
        } else {
            // Callbacks registered earlier belong to the previous Application, so the new one gets
            // its own tracker.
            AppLifeCycleProvider.appContext = app
            app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        }
        // The panel and dialog count are static and would otherwise carry over from the previous
        // test.
        DevToolsPanel.activeDialog = null
        DialogView.dialogCount = 0
    }

    /** Runs what the test left posted: the main looper is emptied between tests, which would
     * leave a LiveData waiting for its lost post and deaf to later ones. */
    @After
    fun drainMainThread() = idle()

    /** An SDK instance of the app, initialized against the stand-in collector. */
    fun sdk(appId: String, autoStart: Boolean = true, collectorPath: String = ""): AppLogInstance {
        val sdk = AppLog.newInstance() as AppLogInstance
        sdk.init(app, InitConfig(appId, "test").apply {
            collectorUrl = server.baseUrl + collectorPath
            // With autoStart false, a test can init without starting the SDK.
            isAutoStart = autoStart
        })
        return sdk
    }

    /** Waits for the SDK's background work, then runs what it posted to the main thread. */
    fun idle(vararg sdks: AppLogInstance) {
        // The SDK posts to the main looper from its own threads, so it is awaited first. One
        // second of looper time also runs delayed posts.
        sdks.forEach { it.awaitIdle() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Runs the main thread until the condition holds, for work on threads of its own. */
    fun waitFor(condition: () -> Boolean) {
        // Gives up after ten seconds. Each turn sleeps 20 ms, then runs the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /** What the panel's app id selector does. */
    fun select(appId: String) {
        AppInfoRegistry.instance.setCurrentAppId(appId)
        idle()
    }

    /** Clicks the menu's anchor, then the item in the popup it shows. */
    fun choose(anchor: View, item: String) {
        anchor.performClick()
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == item }.performClick()
        idle()
    }

    /** Clicks the panel's navigation button and returns the tab it shows. */
    fun <T : View> tab(panel: View, navId: Int, tabId: Int): T {
        panel.findViewById<View>(navId).performClick()
        idle()
        return panel.findViewById(tabId)
    }

    /**
     * setup runs create, start and resume, so the tracker sees a resumed activity.
     */
    fun resumedActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Taps the floating entry of the activity and returns the panel it opens. */
    fun openPanel(activity: Activity): View {
        val entry = entryOf(activity)!!
        // DOWN and UP at the same spot, with no delay between them, read as a tap and not a drag.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            entry.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
        }
        idle()
        return DevToolsPanel.activeDialog!!.get()!!.binder.view!!
    }

    /**
     * Null when the activity has no entry, as with floatingButtonVisible off.
     */
    fun entryOf(activity: Activity): DraggableEntryView? =
        activity.findViewById<ViewGroup>(android.R.id.content).let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<DraggableEntryView>().firstOrNull()
        }

    /** The texts under a view, in layout order, leaving out empty ones. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /**
         * One server for the whole JVM, started on first use.
         */
        val server: StandInServer by lazy { StandInServer.start() }
        /**
         * Kept in the companion so it lasts across tests, like the state of the objects under
         * test.
         */
        private var providerCreated = false
    }
}
