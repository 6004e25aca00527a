/*
 * Holds the devtools event list and the filters deciding which events are shown. addOrUpdateEvent
 * merges an update into an earlier event with the same localId or appends a new one, and
 * updateUploadStatus marks events uploaded or failed; both then call refreshFilteredEvents. That
 * method skips events before fromIndex, drops those shouldHide rejects, sorts by timestamp and
 * posts the result to filteredEvents. The filter properties are plain fields, so a change to them
 * shows only after refreshFilteredEvents runs.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class EventListViewModel : ViewModel() {

    companion object {
        var instance: EventListViewModel? = null

        val instanceHolder: InstanceHolder = InstanceHolder()
    }

    class InstanceHolder {
        /**
         * The lock is on the holder, and the companion keeps one holder, so concurrent first calls
         * still create a single instance.
         */
        @Synchronized
        fun getInstance(): EventListViewModel {
            if (instance == null) {
                instance = EventListViewModel()
            }
            return instance!!
        }
    }

    /**
     * Ascending by timestamp; equal timestamps keep their list order because sortedWith is stable.
     */
    private class EventTimeComparator : Comparator<DevToolsEvent> {
        override fun compare(o1: DevToolsEvent, o2: DevToolsEvent): Int {
            return compareValues(o1.timestamp, o2.timestamp)
        }
    }

    //此下标之前的事件不参与展示
    var fromIndex = 0
    /**
     * Highest timestamp seen so far; an event newer than it is taken as new without searching for
     * an earlier copy.
     */
    var latestTimestamp = 0L

    val events = CopyOnWriteArrayList<DevToolsEvent>()

    // App ids whose events were received
    val receivedAppIds = MutableLiveData<List<String>>()

    // App ids whose events were saved to the SDK's database
    val savedAppIds = MutableLiveData<List<String>>()

    // Each app's latest upload result, "S:appId" or "F:appId"
    val uploadResults = MutableLiveData<List<String>>()

    // The options lists last posted: a post the main thread has not delivered yet is built upon,
    // not replaced by a list made from the older value.
    private val postedOptions = HashMap<MutableLiveData<List<String>>, List<String>>()

    /** Changes the options list last posted, under one lock, and posts it when change returns true. */
    @Synchronized
    fun updateOptions(options: MutableLiveData<List<String>>, change: (MutableList<String>) -> Boolean) {
        // E.g. posting [a] and then adding b before the main thread delivers gives [a, b], even
        // while value is still empty; when change returns false nothing is stored or posted.
        val list = (postedOptions[options] ?: options.value ?: emptyList()).toMutableList()
        if (change(list)) {
            postedOptions[options] = list
            options.postValue(list)
        }
    }

    //展示出来的事件列表
    val filteredEvents = MutableLiveData<List<DevToolsEvent>>()
    val typeOptions = MutableLiveData<List<String>>()

    @Synchronized
    fun addOrUpdateEvent(event: DevToolsEvent) {
        var handled = false
        if (events.isNotEmpty()) {
            // Only events no newer than latestTimestamp are looked up: with latestTimestamp 1000,
            // an event at 900 whose localId matches updates that event in place, while one at 1200
            // is appended directly.
            if (event.timestamp <= latestTimestamp) {
                val prevEvent = events.firstOrNull { it.localId == event.localId }
                if (prevEvent != null) {
                    prevEvent.progress = event.progress
                    prevEvent.json = event.json
                    // An app id is only filled in, never replaced, and counts are refreshed only
                    // then.
                    if (prevEvent.getAppId().isNullOrEmpty() && !event.getAppId().isNullOrEmpty()) {
                        prevEvent.setAppId(event.getAppId())
                        prevEvent.refreshCounts()
                    }
                    //更新完成
                    handled = true
                }
            }
        }

        if (!handled) {
            // Reached for new events and for older-timestamp events with no matching localId,
            // which are appended too.
            if (event.timestamp > latestTimestamp) {
                latestTimestamp = event.timestamp
            }
            events.add(event)
        }

        refreshFilteredEvents()
    }

    /**
     * 返回true则隐藏
     */
    fun shouldHide(event: DevToolsEvent): Boolean {
        // appId过滤
        if (!event.getAppId().isNullOrEmpty()) {
            // Only reached for events that have an app id; events without one pass whatever
            // appIdFilter holds.
            if (appIdFilter.isNotEmpty() && event.getAppId() != appIdFilter) {
                //选择过应用ID，则appId不为空
                return true
            }
        }

        if (eventType.isNotEmpty()) {
            // The EVENT_V3_ keys are pseudo-types: _0 keeps V3 events outside presetEvents, _1
            // keeps V3 preset events, _2 keeps V3 auto-track events; any other value must equal
            // the event type exactly.
            when (eventType) {
                "EVENT_V3_0" -> {
                    if (event.type != "EVENT_V3" || EventGroups.presetEvents.contains(
                            event.eventName
                        )
                    ) {
                        return true
                    }
                }

                "EVENT_V3_1" -> {
                    if (event.type != "EVENT_V3" || !EventGroups.presetEvents.contains(
                            event.eventName
                        )
                    ) {
                        return true
                    }
                }

                "EVENT_V3_2" -> {
                    if (event.type != "EVENT_V3" || !EventGroups.autoTrackEvents.contains(
                            event.eventName
                        )
                    ) {
                        return true
                    }
                }

                else -> {
                    if (event.type != eventType) {
                        return true
                    }
                }
            }
        }

        // 文本匹配筛选
        if (keyword.isNotEmpty()) {
            val value = when (searchScope) {
                EventSearchScope.ALL -> event.json.toString().lowercase(Locale.getDefault())
                EventSearchScope.NAME -> event.eventName?.lowercase(Locale.getDefault()) ?: ""
            }
            // Split on single spaces and every non-empty token must occur, ignoring case; e.g.
            // keyword "Home click" hides an event whose text has "home" but not "click".
            val keys = keyword.lowercase(Locale.getDefault()).split(" ")
            for (key in keys) {
                if (key.isNotEmpty() && !value.contains(key)) {
                    return true
                }
            }
        }

        // 状态过滤
        if (statusOrdinal != -1) {
            if (event.progress.ordinal != statusOrdinal) {
                return true
            }
        }
        if (metaStatusFilter != -1) {
            // When a metadata status filter is set, events with no metaStatus are always hidden.
            if (event.metaStatus == null || metaStatusFilter != event.metaStatus!!) {
                return true
            }
        }
        return false
    }

    /**
     * Sets every event whose localId is in eventIds; any upResult other than exactly "success"
     * gives UPLOAD_FAILED.
     */
    fun updateUploadStatus(eventIds: Iterable<String>, upResult: String) {
        events.forEach {
            if (eventIds.contains(it.localId)) {
                it.progress = if (upResult == "success") {
                    EventStatus.UPLOADED
                } else {
                    EventStatus.UPLOAD_FAILED
                }
            }
        }

        refreshFilteredEvents()
    }

    fun refreshFilteredEvents() {
        // Events before fromIndex are skipped through a view of the list, e.g. fromIndex 3 on 10
        // events filters only the last 7.
        var source: List<DevToolsEvent> = if (fromIndex > 0) {
            events.subList(fromIndex, events.size)
        } else {
            events
        }
        source = source.filterNot { shouldHide(it) }
        val sortedEvents = if (source.size > 1) {
            source.sortedWith(EventTimeComparator())
        } else source
        // postValue lets this run off the main thread; DESC reverses the ascending sort so the
        // newest event comes first.
        filteredEvents.postValue(
            if (sortOrder == SortOrder.DESC) sortedEvents.reversed() else sortedEvents
        )

    }

    //文本关键词筛选
    var keyword = ""
    var sortOrder: SortOrder = SortOrder.DESC
    /**
     * Empty means no type filter; otherwise a type name or one of the EVENT_V3_ pseudo-types.
     */
    var eventType = ""
    var searchScope = EventSearchScope.ALL
    var appIdFilter = ""

    /**
     * -1 turns off the progress filter, as -1 in metaStatusFilter turns off the metadata status
     * filter.
     */
    var statusOrdinal = -1
    var metaStatusFilter = -1
}
