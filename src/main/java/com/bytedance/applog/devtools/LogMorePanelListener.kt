package com.bytedance.applog.devtools

import android.view.View

/**
 * Shows the log tab's extra filters while the more button is expanded.
 */
class LogMorePanelListener(private val panel: View) : MoreListener {
    override fun onExpand() {
        panel.visibility = View.VISIBLE
    }

    override fun onCollapse() {
        panel.visibility = View.GONE
    }
}
