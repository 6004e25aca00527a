package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.EventFragment

internal class EventListObserver(
    private val fragment: EventFragment,
    private val adapter: EventListAdapter
) : Observer<List<DevToolsEvent>> {
    override fun onChanged(events: List<DevToolsEvent>) {
        var successCount = 0
        var dbCount = 0
        var eventValidateCount = 0
        for (event in events) {
            // Each event counts once, as either uploaded or at least DB_SAVED. The warning count
            // is separate: any event with warningCount above zero counts.
            if (event.progress == EventStatus.UPLOADED) successCount++
            else if (event.progress >= EventStatus.DB_SAVED) dbCount++
            if (event.warningCount > 0) eventValidateCount++
        }
        adapter.items = events
        adapter.notifyDataSetChanged()
        fragment.totalNumView.setNum(events.size)
        fragment.successNumView.setNum(successCount)
        fragment.warningNumView.setNum(eventValidateCount)
        fragment.dbNumView.setNum(dbCount)
    }
}
