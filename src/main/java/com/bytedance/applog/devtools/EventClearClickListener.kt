package com.bytedance.applog.devtools

import android.view.View

/**
 * Clears the event list: removes the events when AppLogDevTools.removeEventWhenClear is on,
 * otherwise only hides those received so far.
 */
object EventClearClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventListViewModel.instanceHolder.getInstance().apply {
            if (AppLogDevTools.removeEventWhenClear) {
                events.clear()
                // The list is empty now, so the visible range starts at 0 again.
                fromIndex = 0
            } else {
                // Moving fromIndex past the kept events hides them, while later events still
                // appear.
                fromIndex = events.size
            }
            refreshFilteredEvents()
        }
    }
}
