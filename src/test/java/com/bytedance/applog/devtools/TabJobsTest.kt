/*
 * Exercises the events, log, info and network tabs, the event metadata and the devtools' own usage
 * events through the real panel. Each test starts an SDK instance against the test server, idles,
 * and selects the app id. It then opens the panel by its floating entry, switches tab with the
 * navigation button, and reads adapters or view texts. Some tests post applog_do_request_begin and
 * applog_do_request_end on the SDK bus directly, or listen on the bus to see what reaches it.
 * Metadata loads on threads of its own, so that test polls with waitFor instead of relying on
 * idle.
 */
package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.AppLogInstance
import com.bytedance.applog.devtools.ui.EventFragment
import com.bytedance.applog.devtools.ui.LogFragment
import com.bytedance.applog.devtools.ui.NetworkFragment
import com.bytedance.applog.log.EventBus
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 5 to 10: the events, log, info and network tabs, the event metadata, the own usage events. */
class TabJobsTest : TestHost() {

    @Test
    fun eventsTabShowsSdkEventUploaded() {
        val sdk = sdk("job5")
        // flush uploads the event, so its status becomes UPLOADED rather than staying cached.
        sdk.onEventV3("buy", JSONObject().put("price", 3))
        sdk.flush()
        idle(sdk)
        select("job5")
        val events = tab<EventFragment>(openPanel(resumedActivity()), R.id.nav_event, R.id.eventFragment)
        // single also checks that exactly one event is listed for job5.
        val shown = (events.content.adapter as EventListAdapter).items.single()
        assertEquals("buy", shown.eventName)
        assertEquals(EventStatus.UPLOADED, shown.progress)
        assertTrue(texts(events.content).contains("已上报"))
    }

    @Test
    fun logTabFiltersLinesByLevel() {
        // The collector path is wrong, so each request logs a warning besides the info lines.
        idle(sdk("job6", collectorPath = "/nowhere"))
        select("job6")
        val log = tab<LogFragment>(openPanel(resumedActivity()), R.id.nav_log, R.id.logFragment)
        // Choosing WARNING in the level menu narrows the adapter to warning lines.
        choose(log.findViewById(R.id.level), "WARNING")
        val shown = (log.content.adapter as LogAdapter).logs
        // The wrong collector path must yield at least three warning lines to filter.
        assertTrue(shown.size >= 3)
        // Every remaining line is WARN, so no info lines are left.
        assertEquals(setOf("WARN"), shown.map { it.levelString }.toSet())
    }

    @Test
    fun infoTabShowsIdsConfigSettingsAndHeader() {
        // Settings served for job7 are expected on the info tab as a key and value row.
        server.collector.settings["job7"] = JSONObject().put("ab_enabled", true)
        val sdk = sdk("job7")
        sdk.setHeaderInfo("user_level", "gold")
        idle(sdk)
        select("job7")
        val shown = texts(tab<View>(openPanel(resumedActivity()), R.id.nav_setting, R.id.baseInfoFragment))
        // The test collector keys devices by app id followed by a slash, so the one job7 entry
        // holds the ids it issued.
        val ids = server.collector.devices.entries.single { it.key.startsWith("job7/") }.value
        // Rows are a label followed by its value, so each value sits at the label's index plus
        // one.
        assertEquals(ids.getString("device_id"), shown[shown.indexOf("DID") + 1])
        assertEquals(ids.getString("install_id"), shown[shown.indexOf("IID") + 1])
        assertEquals(AppLogInstance.SDK_VERSION, shown[shown.indexOf("AppLog版本号") + 1])
        // A true setting is shown as the enabled text rather than as true.
        assertEquals("已开启", shown[shown.indexOf("ab_enabled") + 1])
        assertEquals("gold", shown[shown.indexOf("user_level") + 1])
    }

    @Test
    fun networkTabShowsCapturedRequestAndAesAnswerDecrypted() {
        idle(sdk("job8"))
        val key = "0123456789abcdef"
        val iv = "fedcba9876543210"
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        // As the SDK announces an encrypted request: key and iv in its headers, the answer in bytes.
        val time = System.currentTimeMillis() + 60_000
        // time is one minute ahead, so this request sorts first in the newest-first list checked
        // below. The begin message carries the key and iv in its header.
        EventBus.global.get().post("applog_do_request_begin", JSONObject().put("appId", "job8").put("nid", "aes8")
            .put("url", server.baseUrl + "/service/2/profile/").put("method", "POST")
            .put("header", JSONObject().put("key", key).put("iv", iv)).put("time", time))
        // The end message gives the answer only as encrypted bytes, 40 ms after the begin.
        EventBus.global.get().post("applog_do_request_end", JSONObject().put("appId", "job8").put("nid", "aes8")
            .put("statusCode", 200).put("responseByte", cipher.doFinal("""{"profile":"saved"}""".toByteArray()))
            .put("time", time + 40))
        select("job8")
        val network = tab<NetworkFragment>(openPanel(resumedActivity()), R.id.nav_net, R.id.networkFragment)
        val items = (network.content.adapter as NetworkListAdapter).items
        // The SDK's own device register request was captured with status 200.
        assertEquals(200, items.single { it.url.endsWith("/service/2/device_register/") }.statusCode)
        assertEquals("aes8", items.first().id)
        // Tapping the first row opens a detail dialog, the last one in DialogView.dialogs, and
        // that dialog must show the decrypted JSON.
        network.content.getChildAt(0).performClick()
        idle()
        assertTrue(texts(DialogView.dialogs.last().rootView).contains("""{"profile":"saved"}"""))
    }

    @Test
    fun metadataFetchedWithAkSkChecksEvents() {
        // The server declares pay with a display name and vip as boolean, and the same keys are
        // set locally so the fetch is accepted.
        server.metadata.setCredentials("job9", "ak9", "sk9")
        server.metadata.addEvent("job9", "pay", "支付", 1, mapOf("vip" to "boolean"))
        AppLogDevTools.setOpenApiAuthKey("job9", "ak9", "sk9")
        val sdk = sdk("job9")
        select("job9")
        openPanel(resumedActivity())
        // The metadata loads on threads of its own, so the test polls until the validator holds
        // events.
        waitFor { EventMetaValidator.getInstance("job9").events.isNotEmpty() }
        // vip is sent as a string, not the declared boolean, which gives the one warning checked
        // below.
        sdk.onEventV3("pay", JSONObject().put("vip", "maybe"))
        idle(sdk)
        val event = EventListViewModel.instanceHolder.getInstance().events.single { it.getAppId() == "job9" }
        // The display name comes from the fetched metadata.
        assertEquals("支付", event.getDisplayName())
        assertEquals(1, event.warningCount)
        // The fetched metadata is also cached under event_meta@job9.
        assertTrue(EventMetaStorage.preferences!!.getString("event_meta@job9", "")!!.contains("pay"))
    }

    @Test
    fun ownInstanceReportsUsageWithSelectedAppIds() {
        val ownEvents = mutableListOf<String>()
        val ownHeaders = mutableListOf<JSONObject>()
        // Collects the own instance's events, picked out by a $$APP_ID field equal to the devtools
        // app id.
        EventBus.global.get().listen("applog_event_receive", object : EventBus.Subscription {
            override fun sub(obj: Any?) {
                val json = obj as JSONObject
                if (json.optString("\$\$APP_ID") == ClassUtils.getDevToolsAppId()) ownEvents.add(json.getString("event"))
            }
        })
        // Collects the headers set on the own instance, picked out by its app id.
        EventBus.global.get().listen("applog_set_header", object : EventBus.Subscription {
            override fun sub(obj: Any?) {
                val json = obj as JSONObject
                if (json.optString("appId") == ClassUtils.getDevToolsAppId()) ownHeaders.add(json.getJSONObject("header"))
            }
        })
        idle(sdk("job10"))
        select("job10")
        openPanel(resumedActivity())
        // Opening the panel reports an open event and a status tab show event.
        assertTrue(ownEvents.containsAll(listOf("devtools_open", "devtools_tab_status_show")))
        // The own instance's latest header names the selected app and its device id.
        assertEquals("job10", ownHeaders.last().getString("from_app_id"))
        assertEquals(AppInfoRegistry.instance.getState("job10").didLiveData.value, ownHeaders.last().getString("from_app_did"))
        // The devtools' own events never appear in the shared event list, and its logs never
        // appear in the log store.
        assertTrue(EventListViewModel.instanceHolder.getInstance().events.none { it.eventName!!.startsWith("devtools_") })
        assertTrue(LogFilterStore.factory.getInstance().originLogs.none { it.appId == ClassUtils.getDevToolsAppId() })
    }
}
