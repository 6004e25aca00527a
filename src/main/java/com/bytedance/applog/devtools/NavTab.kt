package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.devtools.ui.component.NavItemView

/**
 * One tab of the panel: its navigation button, its content view and the prefix of its
 * "_show"/"_hidden" usage events.
 */
class NavTab(val navItem: NavItemView?, val content: View?, val eventPrefix: String?)
