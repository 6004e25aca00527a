package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

/**
 * Puts the number of listed events that have warnings on the floating entry's badge.
 */
class OverlayObserver(private val holder: OverlayHost) : Observer<List<DevToolsEvent>> {
    override fun onChanged(events: List<DevToolsEvent>) {
        // Counts events, not warnings: an event with three warnings adds one. Without an overlay
        // nothing is updated.
        holder.overlay?.setBadge(events.count { it.warningCount > 0 })
    }
}
