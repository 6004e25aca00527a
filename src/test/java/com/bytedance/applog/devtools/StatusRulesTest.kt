package com.bytedance.applog.devtools

import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the status tab and the metadata: the module switches, the fetch and its cache. */
class StatusRulesTest : TestHost() {

    @Test
    fun noMetadataWithoutAkSkOrWithOneTheServerRefuses() {
        for (appId in listOf("rules-no-keys", "rules-wrong-sk")) {
            server.metadata.setCredentials(appId, "ak", "sk")
            server.metadata.addEvent(appId, "pay", "支付", 1, mapOf())
        }
        assertEquals(0, AccountConfig.instance.fetchAppMeta("rules-no-keys", false).length())
        AppLogDevTools.setOpenApiAuthKey("rules-wrong-sk", "ak", "other")
        assertEquals(0, AccountConfig.instance.fetchAppMeta("rules-wrong-sk", false).length())
    }

    @Test
    fun cachedMetadataIsUsedForSixHours() {
        val cached = JSONArray().put(JSONObject().put("name", "cached"))
        for ((appId, age) in listOf("rules-fresh" to 5L, "rules-stale" to 7L)) {
            EventMetaStorage.preferences!!.edit().putString("event_meta@$appId", cached.toString())
                .putLong("event_meta_ts@$appId", System.currentTimeMillis() - age * 3_600_000).commit()
            InitSubscription.EventMetaLoader(appId).run()
        }
        idle()
        assertEquals(cached.toString(), AppInfoRegistry.instance.getState("rules-fresh").metaDataLiveData.value.toString())
        assertNull(AppInfoRegistry.instance.getState("rules-stale").metaDataLiveData.value)
    }

    @Test
    fun moduleSwitchesCompareLocalAndRemoteConfig() {
        val fragment = StatusFragment(app)
        fun shown(hasTracker: Boolean, local: JSONObject, remote: JSONObject): List<String> {
            StatusFragment.updateStatusMap(fragment, "rules-status", hasTracker, local, remote)
            return texts(fragment.checkModuleItem)
        }
        val fullTrack = JSONObject().put("全埋点开关", true)
        val localOnly = shown(true, JSONObject(fullTrack.toString()).put("H5打通开关", true), JSONObject().put("AB实验开关", true))
        assertTrue(localOnly.containsAll(listOf("本地开启,服务关闭", "本地关闭,服务开启", "开启", "AK&SK未设置")))
        assertTrue(shown(false, fullTrack, fullTrack).contains("开启但非全埋点版本"))
        assertFalse(shown(true, fullTrack, fullTrack).contains("开启但非全埋点版本"))
        AppLogDevTools.setOpenApiAuthKey("rules-status", "ak", "sk")
        assertFalse(shown(true, fullTrack, fullTrack).contains("AK&SK未设置"))
    }
}
