package com.bytedance.applog.devtools

/**
 * PopupMenuView's listener: the tapped item first, then the popup's dismissal.
 */
interface DropMenuCallback {
    /**
     * The choice arrives as a String, so callers match entries by text.
     */
    fun onItemSelected(item: String)

    fun onDismiss()
}
