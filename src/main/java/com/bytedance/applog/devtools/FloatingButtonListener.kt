package com.bytedance.applog.devtools

class FloatingButtonListener : ViewListener {
    /**
     * A tap on the floating entry does the same as AppLogDevTools.show().
     */
    override fun onButtonClick(button: DraggableEntryView) {
        DevToolsPanel.shouldDismissOnTouchOutside()
    }
}
