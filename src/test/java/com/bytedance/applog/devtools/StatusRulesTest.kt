/*
 * Checks the rules behind the status tab and the event metadata by calling the stores and
 * fragments directly. It covers AccountConfig.fetchAppMeta against the test metadata server and
 * EventMetaLoader with a seeded preference cache. It also covers the status fragment's reaction to
 * an app switch and StatusFragment.updateStatusMap's comparison of local and remote switches. Each
 * test uses its own rules- app ids, so state other tests left in the shared registry does not
 * interfere.
 */
package com.bytedance.applog.devtools

import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the status tab and the metadata: the module switches, the fetch and its cache. */
class StatusRulesTest : TestHost() {

    @Test
    fun noMetadataWithoutAkSkOrWithOneTheServerRefuses() {
        // Both apps exist on the server with credentials ak and sk and one event, so an empty
        // result can come only from the key check.
        for (appId in listOf("rules-no-keys", "rules-wrong-sk")) {
            server.metadata.setCredentials(appId, "ak", "sk")
            server.metadata.addEvent(appId, "pay", "支付", 1, mapOf())
        }
        // No key was set for this app id, so the fetch returns an empty array instead of the
        // server's event.
        assertEquals(0, AccountConfig.instance.fetchAppMeta("rules-no-keys", false).length())
        // A secret that differs from the server's is refused the same way and also gives an empty
        // array.
        AppLogDevTools.setOpenApiAuthKey("rules-wrong-sk", "ak", "other")
        assertEquals(0, AccountConfig.instance.fetchAppMeta("rules-wrong-sk", false).length())
    }

    @Test
    fun cachedMetadataIsUsedForSixHours() {
        val cached = JSONArray().put(JSONObject().put("name", "cached"))
        // Ages are in hours: 5 is inside the six-hour window and 7 is outside it. At 3_600_000 ms
        // per hour, the stamps are 18 000 000 and 25 200 000 ms in the past.
        for ((appId, age) in listOf("rules-fresh" to 5L, "rules-stale" to 7L)) {
            EventMetaStorage.preferences!!.edit().putString("event_meta@$appId", cached.toString())
                .putLong("event_meta_ts@$appId", System.currentTimeMillis() - age * 3_600_000).commit()
            // run is called on the test thread, and the later idle delivers what it posted to the
            // LiveData.
            InitSubscription.EventMetaLoader(appId).run()
        }
        idle()
        assertEquals(cached.toString(), AppInfoRegistry.instance.getState("rules-fresh").metaDataLiveData.value.toString())
        // The stale cache is not posted, so the value stays null.
        assertNull(AppInfoRegistry.instance.getState("rules-stale").metaDataLiveData.value)
    }

    @Test
    fun statusTabLeavesTheAppItSwitchedAway() {
        val status = openPanel(resumedActivity()).findViewById<StatusFragment>(R.id.statusFragment)
        // The panel is open on the status tab while the selection moves from a to b.
        select("rules-switch-a")
        select("rules-switch-b")
        // A late status for the app no longer selected must not redraw the tab.
        AppInfoRegistry.instance.getState("rules-switch-a").initStatusLiveData.postValue("已启动")
        idle()
        assertFalse(texts(status.checkInitItem).contains("rules-switch-a"))
        assertTrue(texts(status.checkInitItem).contains("rules-switch-b"))
    }

    @Test
    fun infoTabIsRebuiltOnlyWhileShown() {
        val panel = openPanel(resumedActivity())
        // The first child of the info tab's body is kept so a rebuild can be detected by identity.
        val body = tab<View>(panel, R.id.nav_setting, R.id.baseInfoFragment).findViewById<ViewGroup>(R.id.body)
        val shown = body.getChildAt(0)
        panel.findViewById<View>(R.id.close_btn).performClick()
        idle()
        select("rules-hidden-info")
        // While the panel is closed, a selection change leaves the same child in place.
        assertSame(shown, body.getChildAt(0))
        // Showing the panel again rebuilds the body, so the child is a new view.
        AppLogDevTools.show()
        idle()
        assertNotSame(shown, body.getChildAt(0))
    }

    @Test
    fun moduleSwitchesCompareLocalAndRemoteConfig() {
        val fragment = StatusFragment(app)
        // Sets the module map for one case and returns the module item's texts in layout order.
        fun shown(hasTracker: Boolean, local: JSONObject, remote: JSONObject): List<String> {
            StatusFragment.updateStatusMap(fragment, "rules-status", hasTracker, local, remote)
            return texts(fragment.checkModuleItem)
        }
        val fullTrack = JSONObject().put("全埋点开关", true)
        // Local has full-track and H5 on, while remote has only AB on. The asserted texts cover
        // switches on locally only, on remotely only, on in the expected way, and the missing
        // keys.
        val localOnly = shown(true, JSONObject(fullTrack.toString()).put("H5打通开关", true), JSONObject().put("AB实验开关", true))
        assertTrue(localOnly.containsAll(listOf("本地开启,服务关闭", "本地关闭,服务开启", "开启", "AK&SK未设置")))
        // Without a tracker, full-track on both sides is flagged with the non-full-track text.
        // With a tracker it is not.
        assertTrue(shown(false, fullTrack, fullTrack).contains("开启但非全埋点版本"))
        assertFalse(shown(true, fullTrack, fullTrack).contains("开启但非全埋点版本"))
        // Setting keys for this app id removes the not-set text.
        AppLogDevTools.setOpenApiAuthKey("rules-status", "ak", "sk")
        assertFalse(shown(true, fullTrack, fullTrack).contains("AK&SK未设置"))
    }
}
