package com.bytedance.applog.devtools

import android.view.View

/**
 * Shows the log tab's extra filters while the more button is expanded (see MoreButtonListener).
 */
class LogMorePanelListener(panel: View) : MoreListener by MoreButtonListener(panel)
