package com.bytedance.applog.devtools

import android.view.View

/**
 * Shows the events tab's extra filters while the more button is expanded (see MoreButtonListener).
 */
class EventMorePanelListener(panel: View) : MoreListener by MoreButtonListener(panel)
