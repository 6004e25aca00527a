package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the events tab: metadata checks, event names and times, upload status, filters. */
class EventRulesTest : TestHost() {

    /**
     * Builds an event with COLLECTED status unless told otherwise; a null appId leaves the event
     * without an app.
     */
    private fun event(type: String, json: JSONObject, appId: String? = null, id: String = "id", status: EventStatus = EventStatus.COLLECTED) =
        DevToolsEvent(appId, type, id, json, status, 0)

    /** Metadata as the API answers it, given to the validator of appId the way the panel does. */
    private fun metadata(appId: String): EventMetaValidator {
        // Feeding the observer is what fills the validator for appId. The test relies on
        // getInstance handing back that same validator. The entry "old" has status 0, which
        // validatorChecksEventNames expects to come back as a W: result.
        EventMetaObserver(appId).onChanged(JSONArray()
            .put(JSONObject().put("name", "pay").put("cn_name", "支付").put("params", JSONArray()
                .put(JSONObject().put("name", "vip").put("value_type", "boolean"))
                .put(JSONObject().put("name", "title").put("value_type", "string"))
                .put(JSONObject().put("name", "count").put("value_type", "int"))))
            .put(JSONObject().put("name", "old").put("status", 0)))
        return EventMetaValidator.getInstance(appId)
    }

    @Test
    fun validatorChecksEventNames() {
        // No observer has fed this appId, so every name counts as new. The result only adds why a
        // name is invalid.
        val empty = EventMetaValidator.getInstance("rules-empty")
        assertEquals("T:新增事件（未获取到元数据）", empty.checkEventName("buy"))
        // A one-letter name and a double underscore each add their own reason. "Launch" gives
        // null, so that name is not checked at all.
        assertEquals("W:新增事件（未获取到元数据），且事件名不合法", empty.checkEventName("b"))
        assertEquals("W:新增事件（未获取到元数据），且事件名与系统预留事件名规则冲突", empty.checkEventName("buy__now"))
        assertNull(empty.checkEventName("Launch"))
        val validator = metadata("rules-names")
        // A known, enabled event gives an empty string, not null.
        assertEquals("", validator.checkEventName("pay"))
        assertEquals("W:事件已被禁用", validator.checkEventName("old"))
        assertEquals("T:新增事件", validator.checkEventName("refund"))
    }

    @Test
    fun validatorChecksPropertyNamesAndTypes() {
        val validator = metadata("rules-params")
        // Preset events and properties outside the metadata give null. An event unknown to the
        // metadata gives an empty string.
        assertNull(validator.checkPropertyValue("bav2b_click", "vip", "x"))
        assertNull(validator.checkPropertyValue("pay", "duration", "x"))
        assertEquals("", validator.checkPropertyValue("refund", "vip", "x"))
        assertEquals("T:新增属性", validator.checkPropertyValue("pay", "coupon", 1))
        assertEquals("W:新增属性，但属性名不合法", validator.checkPropertyValue("pay", "coupon!", 1))
        assertEquals("W:新增属性，但属性名与系统预留属性名规则冲突", validator.checkPropertyValue("pay", "a__b", 1))
        // Type checks are loose: "TRUE" passes as boolean and "five" passes as int. The number 1
        // fails as boolean, while 5 for a string only warns that it will be converted.
        assertEquals("", validator.checkPropertyValue("pay", "vip", "TRUE"))
        assertEquals("W:属性名类型错误:Boolean", validator.checkPropertyValue("pay", "vip", 1))
        assertEquals("", validator.checkPropertyValue("pay", "title", "x"))
        assertEquals("W:属性名类型错误:String，上报后会被强制转换", validator.checkPropertyValue("pay", "title", 5))
        assertEquals("", validator.checkPropertyValue("pay", "count", "five"))
    }

    @Test
    fun eventNamesComeFromMetadataPresetsTypeAndFields() {
        metadata("rules-alias")
        // Only an app whose metadata is loaded gives its cn_name. Other events fall back to names
        // picked by event name, type and fields.
        assertEquals("支付", event("EVENT_V3", JSONObject().put("event", "pay"), "rules-alias").getDisplayName())
        // launch splits on is_background, and bav2b_page splits on whether params carry a
        // duration.
        assertEquals("应用启动（后台）", event("EVENT_V3", JSONObject().put("event", "launch").put("is_background", true)).getDisplayName())
        assertEquals("应用启动（前台）", event("EVENT_V3", JSONObject().put("event", "launch")).getDisplayName())
        assertEquals("应用退出", event("EVENT_V3", JSONObject().put("event", "terminate")).getDisplayName())
        assertEquals("页面退出", event("EVENT_V3", JSONObject().put("event", "bav2b_page")
            .put("params", JSONObject().put("duration", 5))).getDisplayName())
        assertEquals("页面进入", event("EVENT_V3", JSONObject().put("event", "bav2b_page")).getDisplayName())
        assertEquals("点击事件", event("EVENT_V3", JSONObject().put("event", "bav2b_click")).getDisplayName())
        assertEquals("用户属性", event("PROFILE", JSONObject().put("event", "set")).getDisplayName())
        assertEquals("AppLog监控埋点", event("TRACE", JSONObject().put("event", "t")).getDisplayName())
        // Without an event field, the name comes from log_type or tag, and otherwise from the type
        // itself.
        assertEquals("crash", event("LOG_DATA", JSONObject().put("log_type", "crash")).eventName)
        assertEquals("tag1", event("EVENT_V1", JSONObject().put("tag", "tag1")).eventName)
        assertEquals("OTHER", event("OTHER", JSONObject()).eventName)
    }

    @Test
    fun eventTimeFallsBackFromLocalTimeToTimestampDatetimeAndNow() {
        // Precedence is local_time_ms, then timestamp, then datetime in the pattern below. The
        // current time is used when nothing parses.
        assertEquals(5L, event("EVENT_V3", JSONObject().put("local_time_ms", 5).put("timestamp", 7)).timestamp)
        assertEquals(7L, event("EVENT_V3", JSONObject().put("timestamp", 7)).timestamp)
        val datetime = "2024-01-02 03:04:05"
        // The expected value uses the JVM's default time zone, so the event must parse datetime
        // the same way.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime)!!.time,
            event("EVENT_V3", JSONObject().put("datetime", datetime)).timestamp)
        val before = System.currentTimeMillis()
        // Against the clock only a lower bound can be checked.
        assertTrue(event("EVENT_V3", JSONObject().put("datetime", "yesterday")).timestamp >= before)
        assertTrue(event("EVENT_V3", JSONObject()).timestamp >= before)
    }

    @Test
    fun eventHolderListsEventsAndRecordsUploadResults() {
        // The interceptor and the view model are process-wide, so ids here carry a rules-up prefix
        // to stay apart from other tests.
        val holder = EventHolder.interceptor
        val model = EventListViewModel.instanceHolder.getInstance()
        val json = JSONObject().put("event", "buy").put("\$\$APP_ID", "rules-up")
            .put("\$\$EVENT_TYPE", "EVENT_V3").put("\$\$EVENT_LOCAL_ID", "up1")
        // handleEvent returns the app id and strips every $$ key from the json in place.
        assertEquals("rules-up", holder.handleEvent(json, EventStatus.COLLECTED))
        assertEquals(JSONObject().put("event", "buy").toString(), json.toString())
        // The devtools' own events are dropped and give null.
        assertNull(holder.handleEvent(JSONObject().put("event", "devtools_open").put("\$\$APP_ID", "rules-up")
            .put("\$\$EVENT_TYPE", "EVENT_V3"), EventStatus.COLLECTED))
        // An event without $$EVENT_TYPE still returns its app id but is never listed.
        assertEquals("rules-up", holder.handleEvent(JSONObject().put("event", "untyped").put("\$\$APP_ID", "rules-up")
            .put("\$\$EVENT_LOCAL_ID", "up2"), EventStatus.COLLECTED))
        assertTrue(model.events.none { it.localId == "up2" })

        // Ids arrive either as a JSONArray under $$EVENT_LOCAL_ID_ARRAY or as a list under
        // $$EVENT_LOCAL_IDS, and both forms must be read.
        holder.updateUploadStatus("rules-up", JSONObject().put("\$\$UPLOAD_STATUS", "success")
            .put("\$\$EVENT_LOCAL_ID_ARRAY", JSONArray().put("up1")))
        // Status updates reach the model through the main thread.
        idle()
        assertEquals(EventStatus.UPLOADED, model.events.single { it.localId == "up1" }.progress)
        assertTrue(model.uploadResults.value!!.contains("S:rules-up"))
        // A later failure overrides the earlier success. The app's result moves from S: to F:
        // rather than holding both.
        holder.updateUploadStatus("rules-up", JSONObject().put("\$\$UPLOAD_STATUS", "timeout")
            .put("\$\$EVENT_LOCAL_IDS", listOf("up1")))
        idle()
        assertEquals(EventStatus.UPLOAD_FAILED, model.events.single { it.localId == "up1" }.progress)
        assertTrue(model.uploadResults.value!!.contains("F:rules-up"))
        assertTrue(!model.uploadResults.value!!.contains("S:rules-up"))
    }

    @Test
    fun everyAppStaysListedWhenListsChangeBeforeTheMainThreadRuns() {
        // All posts come before a single idle, so each LiveData must keep every app id even when a
        // later post lands before the main thread runs.
        val model = EventListViewModel.instanceHolder.getInstance()
        for (appId in listOf("rules-a", "rules-b")) {
            val event = { JSONObject().put("event", "buy").put("\$\$APP_ID", appId)
                .put("\$\$EVENT_TYPE", "EVENT_V3").put("\$\$EVENT_LOCAL_ID", "$appId-1") }
            EventBus.global.get().post("applog_event_receive", event())
            EventBus.global.get().post("applog_event_save_db", event())
            EventBus.global.get().post("applog_event_upload_eid", JSONObject().put("\$\$APP_ID", appId)
                .put("\$\$UPLOAD_STATUS", "success").put("\$\$EVENT_LOCAL_ID_ARRAY", JSONArray().put("$appId-1")))
        }
        idle()
        assertTrue(model.receivedAppIds.value!!.containsAll(listOf("rules-a", "rules-b")))
        assertTrue(model.savedAppIds.value!!.containsAll(listOf("rules-a", "rules-b")))
        assertTrue(model.uploadResults.value!!.containsAll(listOf("S:rules-a", "S:rules-b")))
    }

    @Test
    fun eventListFiltersByAppTypeWordsStatusCodeAndSorts() {
        // Two events belong to app A, one to B and one to no app. Times 1 to 4 set the default
        // order, newest first.
        val events = listOf(
            event("EVENT_V3", JSONObject().put("event", "buy").put("local_time_ms", 1)
                .put("params", JSONObject().put("color", "red")), "A", "1"),
            event("EVENT_V3", JSONObject().put("event", "bav2b_click").put("local_time_ms", 2), "A", "2", EventStatus.UPLOADED),
            event("EVENT_V3", JSONObject().put("event", "launch").put("local_time_ms", 3), "B", "3"),
            event("PROFILE", JSONObject().put("event", "set_name").put("local_time_ms", 4), null, "4"))
        // Only launch gets metaStatus 1, so the last filter must return it alone.
        events[2].metaStatus = 1
        fun shown(filter: EventListViewModel.() -> Unit): List<String?> {
            // A fresh model per call keeps one filter from leaking into the next.
            val model = EventListViewModel()
            events.forEach { model.addOrUpdateEvent(it) }
            model.filter()
            model.refreshFilteredEvents()
            idle()
            return model.filteredEvents.value!!.map { it.eventName }
        }
        assertEquals(listOf("set_name", "launch", "bav2b_click", "buy"), shown {})
        assertEquals(listOf("buy", "bav2b_click", "launch", "set_name"), shown { sortOrder = SortOrder.ASC })
        // set_name still shows under app A, so events with no app pass every app filter.
        assertEquals(listOf("set_name", "bav2b_click", "buy"), shown { appIdFilter = "A" })
        // EVENT_V3_0 keeps only buy, _1 keeps launch and click, and _2 keeps click alone.
        assertEquals(listOf("buy"), shown { eventType = "EVENT_V3_0" })
        assertEquals(listOf("launch", "bav2b_click"), shown { eventType = "EVENT_V3_1" })
        assertEquals(listOf("bav2b_click"), shown { eventType = "EVENT_V3_2" })
        assertEquals(listOf("set_name"), shown { eventType = "PROFILE" })
        // Words match in any case and any order, params included, and runs of spaces only separate
        // them.
        assertEquals(listOf("buy"), shown { keyword = "RED  color" })
        // With the NAME scope, "a" is matched against names only, so buy drops out.
        assertEquals(listOf("set_name", "launch", "bav2b_click"), shown { keyword = "a"; searchScope = EventSearchScope.NAME })
        assertEquals(listOf("bav2b_click"), shown { statusOrdinal = EventStatus.UPLOADED.ordinal })
        assertEquals(listOf("launch"), shown { metaStatusFilter = 1 })
    }

    @Test
    fun eventListUpdatesKnownEventsAndHidesClearedOnes() {
        val model = EventListViewModel()
        // The second call reuses local id u1, so it updates the first event in place: its status,
        // json and app id.
        model.addOrUpdateEvent(event("EVENT_V3", JSONObject().put("event", "buy").put("local_time_ms", 10), null, "u1"))
        model.addOrUpdateEvent(event("EVENT_V3", JSONObject().put("event", "buy").put("local_time_ms", 10).put("n", 2),
            "rules-update", "u1", EventStatus.PENDING_UPLOAD))
        val updated = model.events.single()
        assertEquals(EventStatus.PENDING_UPLOAD, updated.progress)
        assertEquals(2, updated.json.getInt("n"))
        assertEquals("rules-update", updated.getAppId())
        // Events below fromIndex are hidden from the filtered list, not removed from events.
        model.fromIndex = 1
        model.refreshFilteredEvents()
        idle()
        assertTrue(model.filteredEvents.value!!.isEmpty())
    }
}
