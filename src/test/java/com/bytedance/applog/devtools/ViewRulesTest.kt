/*
 * Robolectric tests that drive the devtools UI through real touches, clicks and key events, then
 * check what each view shows or does. Each test seeds its data first, through an SDK instance,
 * event metadata or a dispatched LogInfo. It then selects that app id, opens the panel and
 * switches to a tab before acting. Every test uses its own app id string. The network test clears
 * its keyword in finally, so that filter does not stay behind for later tests.
 */
package com.bytedance.applog.devtools

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bytedance.applog.devtools.ui.EventFragment
import com.bytedance.applog.devtools.ui.LogFragment
import com.bytedance.applog.devtools.ui.NetworkFragment
import com.bytedance.applog.log.LogInfo
import com.bytedance.applog.log.LogProcessorHolder
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules under the views: the floating entry, the dialogs, event details, the log and network tabs. */
class ViewRulesTest : TestHost() {

    @Test
    fun entryDraggedPastTheMiddleSnapsToTheRightEdgeWithoutOpening() {
        val activity = resumedActivity()
        val entry = entryOf(activity)!!
        val parent = entry.parent as View
        val start = SystemClock.uptimeMillis()
        // A down at (10, 10) and a move to 30 px short of the parent's right edge, past its
        // middle, make a drag rather than a tap. All three events carry start as their time.
        entry.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        entry.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_MOVE, parent.width - 30f, 10f, 0))
        Thread.sleep(200)
        entry.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_UP, parent.width - 30f, 10f, 0))
        // The 450 ms of real time plus idle() is all the test allows for the snap to settle before
        // it reads entry.x.
        Thread.sleep(450)
        idle()
        // No dialog is open, so releasing the drag must not count as a click.
        assertNull(DevToolsPanel.activeDialog)
        // Worked number: a parent 1080 wide and an entry 150 wide give 1080 - 150 - 20 = 910, so
        // the entry's right side ends 20 px inside the parent's right edge.
        assertEquals((parent.width - entry.width - 20).toFloat(), entry.x)
    }

    @Test
    fun panelClosesByItsButtonAndBackKeyAndReopensTheSameDialog() {
        val activity = resumedActivity()
        val panel = openPanel(activity)
        val dialog = DevToolsPanel.activeDialog!!.get()!!
        // The close button detaches the dialog's view but keeps the dialog object. show() must
        // then re-attach that same instance and panel view, as assertSame checks.
        panel.findViewById<View>(R.id.close_btn).performClick()
        idle()
        assertNull(dialog.getView().parent)
        AppLogDevTools.show()
        idle()
        assertSame(panel, dialog.binder.view)
        assertNotNull(dialog.getView().parent)
        // Back is sent only as an ACTION_UP key event on the panel's root view.
        dialog.panel.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertNull(dialog.getView().parent)
    }

    @Test
    fun eventDetailCountsParamsAgainstMetadataAndMarksThem() {
        // The metadata declares three params for pay: vip as boolean, count as int and title as
        // string.
        EventMetaObserver("rules-detail").onChanged(JSONArray().put(JSONObject().put("name", "pay").put("params", JSONArray()
            .put(JSONObject().put("name", "vip").put("value_type", "boolean"))
            .put(JSONObject().put("name", "count").put("value_type", "int"))
            .put(JSONObject().put("name", "title").put("value_type", "string")))))
        val sdk = sdk("rules-detail")
        // Measured against that metadata, vip carries a string for a boolean, count matches,
        // coupon is undeclared and title is absent.
        sdk.onEventV3("pay", JSONObject().put("vip", "maybe").put("count", 1).put("coupon", 5))
        idle(sdk)
        select("rules-detail")
        val events = tab<EventFragment>(openPanel(resumedActivity()), R.id.nav_event, R.id.eventFragment)
        events.content.getChildAt(0).performClick()
        idle()
        val detail = DialogView.dialogs.last().rootView
        val counts = listOf(R.id.params_total, R.id.new_params_total, R.id.warn_params_total, R.id.lost_params_total)
            .map { detail.findViewById<View>(it).findViewById<TextView>(R.id.num).text.toString() }
        // The expected counts are total 3, new 1 (coupon), warning 1 (vip) and lost 1 (title).
        assertEquals(listOf("3", "1", "1", "1"), counts)
        // The event-level warning row stays hidden even though one param is flagged.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.event_warning_total).visibility)
        // Exactly one ⚠ mark and then one ⓘ mark must appear among the detail's texts, in that
        // order.
        assertEquals(listOf(" ⚠", " ⓘ"), texts(detail).filter { it == " ⚠" || it == " ⓘ" })
    }

    @Test
    fun pullAsksForAkSkThenRefreshesMetadata() {
        idle(sdk("rules-pull"))
        select("rules-pull")
        val pull = tab<EventFragment>(openPanel(resumedActivity()), R.id.nav_event, R.id.eventFragment).findViewById<View>(R.id.pull)
        pull.performClick()
        // Without AK&SK the click only shows the toast that asks for them. Credentials go to the
        // server and to the devtools before the second click.
        assertEquals("获取元数据前请先设置AK&SK", ShadowToast.getTextOfLatestToast())
        server.metadata.setCredentials("rules-pull", "ak", "sk")
        server.metadata.addEvent("rules-pull", "pay", "支付", 1, mapOf())
        AppLogDevTools.setOpenApiAuthKey("rules-pull", "ak", "sk")
        pull.performClick()
        // The refresh completes later, so the test polls until this app id's validator knows pay.
        // Only then does it expect the "metadata refreshed" toast.
        waitFor { EventMetaValidator.getInstance("rules-pull").events.containsKey("pay") }
        assertEquals("元数据已刷新", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logLineDetailOpensItsJsonAndShareSendsShownLinesAsFile() {
        // LogInfo takes (appId, level, module, message). Level 3 and module 11 equal LEVEL_WARN
        // and MODULE_NETWORK in AppLogInstance, and the JSON follows a plain prefix.
        LogProcessorHolder.dispatch(LogInfo("rules-log", 3, 11, """answer {"ok":true}"""))
        select("rules-log")
        val activity = resumedActivity()
        val log = tab<LogFragment>(openPanel(activity), R.id.nav_log, R.id.logFragment)
        log.content.getChildAt(0).performClick()
        idle()
        // btn_other in the line's detail opens a second dialog, which must show the JSON
        // pretty-printed as "ok": true.
        DialogView.dialogs.last().rootView.findViewById<View>(R.id.btn_other).performClick()
        idle()
        assertTrue(texts(DialogView.dialogs.last().rootView).contains("\"ok\": true"))

        // Share starts a chooser-style intent. Its EXTRA_INTENT holds the send intent, whose
        // stream is a content URI under the app's package for applog_devtools/log.txt.
        log.findViewById<View>(R.id.share).performClick()
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://${app.packageName}/applog_devtools/log.txt",
            shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The file must hold one line per log in the store, each written as its toString(), in the
        // store's order.
        assertEquals(LogFilterStore.factory.getInstance().logs.value!!.map { it.toString() },
            File(app.filesDir, "applog_devtools/log.txt").readLines())
    }

    @Test
    fun logLineWithAClosingBraceFirstOpensItsDetailWithoutJson() {
        // The first brace in this message is a closing one. The test expects the detail to show
        // the raw line with no 查看JSON (view JSON) button.
        LogProcessorHolder.dispatch(LogInfo("rules-brace", 3, 11, "closed} then {open"))
        select("rules-brace")
        val log = tab<LogFragment>(openPanel(resumedActivity()), R.id.nav_log, R.id.logFragment)
        log.content.getChildAt(0).performClick()
        idle()
        val detail = texts(DialogView.dialogs.last().rootView)
        assertTrue(detail.any { it.contains("closed} then {open") })
        assertFalse(detail.contains("查看JSON"))
    }

    @Test
    fun networkKeywordFiltersRequestsByPathNotTheLog() {
        idle(sdk("rules-net"))
        select("rules-net")
        val network = tab<NetworkFragment>(openPanel(resumedActivity()), R.id.nav_net, R.id.networkFragment)
        // The keyword matches the app_alert_check path. Requests keep their query string, so only
        // the part before ? is compared.
        network.keyword.setText("alert_check")
        idle()
        try {
            val urls = (network.content.adapter as NetworkListAdapter).items.map { it.url }
            assertEquals(listOf(server.baseUrl + "/service/2/app_alert_check/"), urls.map { it.substringBefore("?") })
            // The network keyword must not reach the log filter's keyword.
            assertEquals("", LogFilterStore.factory.getInstance().keyword)
        } finally {
            // The keyword is cleared in finally, so a failed assertion does not leave the filter
            // set.
            network.keyword.setText("")
        }
    }
}
