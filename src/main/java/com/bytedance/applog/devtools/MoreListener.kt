package com.bytedance.applog.devtools

/**
 * Told when a MoreBtn opens or closes its panel.
 */
interface MoreListener {
    /**
     * Called when the panel opens; onCollapse is its counterpart on close.
     */
    fun onExpand()

    fun onCollapse()
}
