/*
 * Opens the devtools panel when the draggable floating entry is tapped; ActivityLifecycleTracker
 * attaches it on each resume.
 */
package com.bytedance.applog.devtools

class FloatingButtonListener : EntryTapListener {
    override fun onTap(view: DraggableEntryView) {
        DevToolsPanel.holder.show()
    }
}
