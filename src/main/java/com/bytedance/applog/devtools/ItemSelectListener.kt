package com.bytedance.applog.devtools

/**
 * Told which item a DropMenu's popup selected.
 */
interface ItemSelectListener {
    /**
     * Same signature as DropMenuCallback.onItemSelected, without the dismissal call.
     */
    fun onItemSelected(item: String)
}
