package com.bytedance.applog.devtools

import android.view.View

/**
 * Shows the network tab's extra filters while the more button is expanded.
 */
class MoreButtonListener(private val panel: View) : MoreListener {
    override fun onExpand() {
        panel.visibility = View.VISIBLE
    }

    override fun onCollapse() {
        // GONE rather than INVISIBLE, so the hidden filters take no layout space.
        panel.visibility = View.GONE
    }
}
