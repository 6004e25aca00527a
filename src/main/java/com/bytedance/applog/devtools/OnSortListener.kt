package com.bytedance.applog.devtools

/**
 * Told the new order each time a SortBtn is flipped or set.
 */
interface OnSortListener {
    /**
     * order is the direction now in effect, ASC or DESC.
     */
    fun onSortChanged(order: SortOrder)
}
