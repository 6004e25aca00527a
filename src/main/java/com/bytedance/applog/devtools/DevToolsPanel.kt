/*
 * Builds the floating devtools dialog. A shared opener reuses the live dialog or creates a new
 * one, and onShow wires up the app-id picker, the close button and five tabs. The chosen tab is
 * kept in the devtools_cache preferences under nav_btn and restored on each show, and every tab
 * switch tracks show and hidden events. App-id changes flow through AppInfoRegistry LiveData into
 * the nested observers, which refresh the picker and the label and attach event metadata per app.
 * onHide tracks a close event and then flushes the tracking instance.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.AppInfoFragment
import com.bytedance.applog.devtools.ui.EventFragment
import com.bytedance.applog.devtools.ui.LogFragment
import com.bytedance.applog.devtools.ui.NetworkFragment
import com.bytedance.applog.devtools.ui.StatusFragment
import com.bytedance.applog.devtools.ui.component.NavItemView
import java.lang.ref.WeakReference

class DevToolsPanel : DialogBinder(R.layout.main_panel) {
    class PanelOpener {
        @Synchronized
        fun show() {
            if (activeDialog != null) {
                val dialog: DialogView? = activeDialog!!.get()
                if (dialog != null) {
                    dialog.show()
                    return
                }
            }
            val panel = DevToolsPanel()
            // a new dialog is only shown while a host is available
            if (DialogView.host != null) {
                DialogView(panel).show()
            }
        }
    }

    override fun onShow(dialog: DialogView, view: View) {
        // This is set here rather than when the dialog is created, so only a dialog that has
        // reached onShow can be reused by PanelOpener.
        activeDialog = WeakReference(dialog)
        if (AppLogDevTools.trackEnabled) DevToolsAppLog.initAppLog(view.getContext())
        val panelBg = Color.parseColor("#F0F2F3F8")
        dialog.panel.contentView.setBackgroundTintList(ColorStateList.valueOf(panelBg))
        val labelView = view.findViewById<TextView>(R.id.app_id_text)
        val appIdBtn = view.findViewById<LinearLayout>(R.id.app_id_btn)
        labelView.setText(AppInfoRegistry.currentAppIdLiveData.value)
        // The popup starts from the current id list, or from an empty one before any id is known.
        // AppIdListObserver then replaces its items on each change.
        val appIdPopup =
            PopupMenuView(appIdBtn, AppInfoRegistry.appIdsLiveData.value ?: emptyList(), AppIdSelectListener(), true)
        // observeForever observers are not tied to any lifecycle, and nothing in this class
        // removes them.
        AppInfoRegistry.appIdsLiveData.observeForever(AppIdListObserver(appIdPopup))
        AppInfoRegistry.currentAppIdLiveData.observeForever(AppIdTextObserver(labelView))

        view.findViewById<RelativeLayout>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.hide()
            }
        })

        val statusFragment: StatusFragment = view.findViewById(R.id.statusFragment)
        val baseInfoFragment: AppInfoFragment = view.findViewById(R.id.baseInfoFragment)
        val logFragment: LogFragment = view.findViewById(R.id.logFragment)
        val eventFragment: EventFragment = view.findViewById(R.id.eventFragment)
        val networkFragment: NetworkFragment = view.findViewById(R.id.networkFragment)

        val statusNav = view.findViewById<NavItemView>(R.id.nav_status)
        val eventNav = view.findViewById<NavItemView>(R.id.nav_event)
        val logNav = view.findViewById<NavItemView>(R.id.nav_log)
        val settingNav = view.findViewById<NavItemView>(R.id.nav_setting)
        val networkNav = view.findViewById<NavItemView>(R.id.nav_net)

        // LinkedHashMap keeps insertion order, so selectTab visits and tracks the tabs as status,
        // event, log, setting, net.
        val navTabMap: MutableMap<String, NavTab> = java.util.LinkedHashMap()
        navTabMap["status"] = NavTab(statusNav, statusFragment, "devtools_tab_status")
        navTabMap["event"] = NavTab(eventNav, eventFragment, "devtools_tab_event")
        navTabMap["log"] = NavTab(logNav, logFragment, "devtools_tab_log")
        navTabMap["setting"] = NavTab(settingNav, baseInfoFragment, "devtools_tab_info")
        navTabMap["net"] = NavTab(networkNav, networkFragment, "devtools_tab_net")

        val cachePref = view.getContext().getApplicationContext()
            .getSharedPreferences("devtools_cache", Context.MODE_PRIVATE)
        // Falls back to status when nothing is stored. A stored key that matches no entry leaves
        // every tab hidden, because selectTab shows only an exact key match.
        val tab: String? = cachePref.getString("nav_btn", "status")
        selectTab(navTabMap, if (tab != null) tab else "status")

        // One editor is shared by all tab listeners. Each click stores the key and applies it, so
        // the last tapped tab is restored the next time the panel is shown.
        val prefEditor = cachePref.edit()
        for ((key, value) in navTabMap.entries) {
            if (value.navItem != null) {
                value.navItem.setOnClickListener { v: View? ->
                    selectTab(navTabMap, key)
                    prefEditor.putString("nav_btn", key)
                    prefEditor.apply()
                }
            }
        }

        DevToolsAppLog.trackEvent("devtools_open", null)
    }

    override fun onHide() {
        DevToolsAppLog.trackEvent("devtools_close", null)
        // Flushes right after tracking the close event, and is skipped when appLogInstance is
        // null.
        DevToolsAppLog.appLogInstance?.flush()
    }

    /**
     * Visits every tab on each call. The matching tab gets the selected icon, a blue label,
     * visible content and a _show event; all others get the unselected look, GONE content and a
     * _hidden event. Example: selecting net tracks devtools_tab_net_show plus four _hidden events,
     * and this happens on first open too.
     */
    private fun selectTab(navTabMap: Map<String, NavTab>, tab: String) {
        for ((key, value) in navTabMap.entries) {
            if (key != tab) {
                if (value.navItem != null) {
                    value.navItem.iconView
                        .setImageDrawable(value.navItem.styledAttrs.getDrawable(R.styleable.DevTools_unselected_icon))
                    value.navItem.label.setTextColor(Color.parseColor("#86909C"))
                }
                if (value.content != null) {
                    value.content.setVisibility(View.GONE)
                }
                if (value.eventPrefix != null) {
                    DevToolsAppLog.trackEvent(value.eventPrefix + "_hidden", null)
                }
            } else {
                if (value.navItem != null) {
                    value.navItem.iconView
                        .setImageDrawable(value.navItem.styledAttrs.getDrawable(R.styleable.DevTools_selected_icon))
                    value.navItem.label.setTextColor(Color.parseColor("#1664FF"))
                }
                if (value.content != null) {
                    value.content.setVisibility(View.VISIBLE)
                }
                if (value.eventPrefix != null) {
                    DevToolsAppLog.trackEvent(value.eventPrefix + "_show", null)
                }
            }
        }
    }

    /**
     * Returning false keeps the panel open on outside touches, so from this class the close button
     * is the way to hide it.
     */
    override fun shouldDismissOnTouchOutside(): Boolean {
        return false
    }

    override fun getPanelMargin(): Rect {
        return Rect(-1, 12, -1, -1)
    }

    /**
     * Replaces the popup's items with each new app-id list and rebuilds them.
     */
    class AppIdListObserver constructor(private val popupMenu: PopupMenuView) :
        Observer<List<String>> {

        override fun onChanged(obj: List<String>) {
            popupMenu.data = obj
            popupMenu.populateItems()
        }

    }

    class AppIdTextObserver constructor(private val appIdText: TextView) :
        Observer<String> {
        /**
         * Per-instance record of ids that already have an EventMetaObserver; a second
         * AppIdTextObserver would keep its own set.
         */
        private val metaObservedAppIds = mutableSetOf<String>()

        override fun onChanged(appId: String) {
            appIdText.text = appId
            // The first selection of an id attaches a meta observer to that id's AppInfo; later
            // selections of it add none.
            val appInfo: AppInfoRegistry = AppInfoRegistry.instance.getState(appId)
            if (metaObservedAppIds.add(appId)) {
                appInfo.metaDataLiveData.observeForever(EventMetaObserver(appId))
            }
        }

    }

    /**
     * Picking an id from the popup hands it to setCurrentAppId, and dismissing the popup does
     * nothing.
     */
    class AppIdSelectListener : DropMenuCallback {

        override fun onItemSelected(item: String) {
            AppInfoRegistry.instance.setCurrentAppId(item)
        }

        override fun onDismiss() {
        }

    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var activeDialog: WeakReference<DialogView>? = null
        val holder: PanelOpener = PanelOpener()
    }
}
