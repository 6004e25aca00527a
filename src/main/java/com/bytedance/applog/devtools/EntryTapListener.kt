package com.bytedance.applog.devtools

/**
 * Told of a tap on the floating entry.
 */
interface EntryTapListener {
    /**
     * Receives the tapped entry itself, so one listener can serve several entries.
     */
    fun onTap(view: DraggableEntryView)
}
