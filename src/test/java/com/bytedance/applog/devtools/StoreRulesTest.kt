/*
 * Checks the filters and sorting of LogFilterStore and NetworkInfoStore, and how
 * NetworkInfoStore.completeRequest fills a captured request. It uses new store objects rather than
 * the shared instances. Each filter case builds a fresh store, adds the same fixed input, applies
 * the filter through a receiver lambda, refreshes, and reads the posted list after idle. The
 * request helper parses a begin message with RequestTask.parse and adds it to the store, and
 * completeRequest later finds it by app id and request id.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.LogInfo
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules under the log and network tabs: their filters, sorting and how a request completes. */
class StoreRulesTest : TestHost() {

    @Test
    fun logFiltersByAppModuleLevelWordsAndClearedPart() {
        // The second argument acts as the level and the third as the category, as the level and
        // category assertions below show. Times 1 to 4 fix the order.
        val lines = listOf(
            LogInfo("A", 1, 4, "event received: buy", time = 1),
            LogInfo("B", 3, 11, "POST failed", time = 2),
            LogInfo(null, 4, 0, "not initialized", time = 3),
            LogInfo("A", 2, 11, "GET settings", time = 4))
        // Each call builds a new store, so one case's filter settings never reach the next case.
        fun shown(filter: LogFilterStore.() -> Unit): List<String?> {
            val store = LogFilterStore()
            lines.forEach { store.addLog(it) }
            store.filter()
            store.refreshLogs()
            idle()
            return store.logs.value!!.map { it.message }
        }
        // The default order is newest first, from time 4 down to 1.
        assertEquals(listOf("GET settings", "not initialized", "POST failed", "event received: buy"), shown {})
        assertEquals(listOf("event received: buy", "POST failed", "not initialized", "GET settings"), shown { order = SortOrder.ASC })
        // The line with no app id passes the A filter, while B's line is dropped.
        assertEquals(listOf("GET settings", "not initialized", "event received: buy"), shown { appId = "A" })
        assertEquals(listOf("GET settings", "POST failed"), shown { category = 11 })
        // Level 3 keeps lines at level 3 and above: the lines at levels 4 and 3, but not those at
        // 1 or 2.
        assertEquals(listOf("not initialized", "POST failed"), shown { level = 3 })
        // The keyword's words match in any order and case, and the double space does not prevent a
        // match.
        assertEquals(listOf("GET settings"), shown { keyword = "settings  get" })
        // startIndex 2 drops the first two added lines (times 1 and 2), leaving times 4 and 3 in
        // newest-first order.
        assertEquals(listOf("GET settings", "not initialized"), shown { startIndex = 2 })
    }

    private fun request(store: NetworkInfoStore, appId: String, id: String, method: String, path: String, time: Long, header: JSONObject? = null) =
        RequestTask.parse(JSONObject().put("appId", appId).put("nid", id).put("url", "http://host$path")
            .put("method", method).put("header", header).put("time", time))!!.also { store.addNetwork(it) }

    @Test
    fun networkFiltersByAppPathUrlMethodAndSorts() {
        val tasks = listOf(
            Triple("GET", "/service/2/app_alert_check/?aid=1", "A"),
            Triple("POST", "/service/2/app_log/", "A"),
            Triple("POST", "/service/2/log_settings/", "B"))
        fun shown(filter: NetworkInfoStore.() -> Unit): List<String> {
            val store = NetworkInfoStore()
            // The times 0, 1 and 2 follow the list order, so newest first gives n2, n1, n0.
            tasks.forEachIndexed { i, (method, path, appId) -> request(store, appId, "n$i", method, path, i.toLong()) }
            store.filter()
            store.refreshList()
            idle()
            return store.networkListData.value!!.map { it.id }
        }
        assertEquals(listOf("n2", "n1", "n0"), shown {})
        assertEquals(listOf("n0", "n1", "n2"), shown { sortOrder = SortOrder.ASC })
        assertEquals(listOf("n1", "n0"), shown { appIdFilter = "A" })
        // APP_ matches app_alert_check and app_log regardless of case, but not log_settings.
        assertEquals(listOf("n1", "n0"), shown { pathFilter = "APP_" })
        // Only n2's url contains the log_settings path.
        assertEquals(listOf("n2"), shown { urlFilter = "/service/2/log_settings/" })
        assertEquals(listOf("n0"), shown { methodFilter = HttpMethod.GET })
        // A message with method PUT and no app id parses to null.
        assertNull(RequestTask.parse(JSONObject().put("nid", "x").put("url", "http://host/").put("method", "PUT")))
    }

    @Test
    fun completeRequestStoresFailureJsonOrBytesAndNoAnswerUnderWrongKey() {
        val store = NetworkInfoStore()
        val failed = request(store, "A", "fail", "GET", "/a", 1)
        // Status -1 with no text, bytes or error still completes the request. It sets a fixed
        // error message and leaves the body empty.
        store.completeRequest("A", "fail", -1, null, null, null, 9)
        assertEquals(RequestState.COMPLETED, failed.state)
        assertEquals("未知错误", failed.errorMessage)
        assertNull(failed.responseBody)

        val json = request(store, "A", "json", "GET", "/a", 1)
        // When both text and bytes are given, the text wins. The last argument, 9, becomes
        // endTimeMs.
        store.completeRequest("A", "json", 200, """{"from":"text"}""", """{"from":"bytes"}""".toByteArray(), null, 9)
        assertEquals("text", json.responseBody!!.getString("from"))
        assertEquals(9L, json.endTimeMs)

        val bytes = request(store, "A", "bytes", "GET", "/a", 1)
        // An empty text falls back to parsing the bytes.
        store.completeRequest("A", "bytes", 200, "", """{"from":"bytes"}""".toByteArray(), null, 9)
        assertEquals("bytes", bytes.responseBody!!.getString("from"))

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("0123456789abcdef".toByteArray(), "AES"),
            IvParameterSpec("fedcba9876543210".toByteArray()))
        val encrypted = cipher.doFinal("""{"from":"aes"}""".toByteArray())
        // The key header carries the iv string, not the key the answer was encrypted with, so
        // decryption cannot yield the JSON.
        val wrongKey = request(store, "A", "wrong", "POST", "/a", 1,
            JSONObject().put("key", "fedcba9876543210").put("iv", "fedcba9876543210"))
        store.completeRequest("A", "wrong", 200, "", encrypted, null, 9)
        // The failed decryption leaves the body null, and completeRequest does not throw.
        assertNull(wrongKey.responseBody)
    }

    @Test
    fun appLogAnswerPostsTheBlockList() {
        val store = NetworkInfoStore()
        request(store, "rules-block", "log", "POST", "/service/2/app_log/", 1)
        // The blocklist in an app_log answer is posted for the app. The empty v1 list is left out,
        // and the v3 names appear under their label.
        store.completeRequest("rules-block", "log", 200, """{"message":"success","blocklist":{"v1":[],"v3":["spam"]}}""", null, null, 9)
        idle()
        assertEquals("""{"禁用V3事件":["spam"]}""",
            AppInfoRegistry.instance.getState("rules-block").blockListLiveData.value.toString())
    }
}
