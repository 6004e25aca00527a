/*
 * Builds the event list screen as a FrameLayout: it inflates the layout, hooks the keyword box,
 * the buttons and the filter menus to listeners, and shows events in a RecyclerView. Each filter
 * listener writes one field of the shared instance from
 * EventListViewModel.instanceHolder.getInstance() and then calls refreshFilteredEvents. The
 * filteredEvents LiveData is observed by EventListObserver, which receives this fragment and the
 * adapter. Menu labels become filter values through the companion maps. The init block runs
 * setupViews before it observes the current app id, so the list observer exists before the first
 * app id sets appIdFilter.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.AppInfoRegistry
import com.bytedance.applog.devtools.EventChangeObserver
import com.bytedance.applog.devtools.EventClearClickListener
import com.bytedance.applog.devtools.EventKeywordEditorActionListener
import com.bytedance.applog.devtools.EventKeywordTextWatcher
import com.bytedance.applog.devtools.EventListAdapter
import com.bytedance.applog.devtools.EventListObserver
import com.bytedance.applog.devtools.EventListViewModel
import com.bytedance.applog.devtools.EventMorePanelListener
import com.bytedance.applog.devtools.EventSearchScope
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.OnSortListener
import com.bytedance.applog.devtools.PullClickListener
import com.bytedance.applog.devtools.PullLongClickListener
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.SortOrder
import com.bytedance.applog.devtools.ui.component.DropMenu
import com.bytedance.applog.devtools.ui.component.IconTextView
import com.bytedance.applog.devtools.ui.component.MoreBtn
import com.bytedance.applog.devtools.ui.component.SortBtn

@SuppressLint("NotifyDataSetChanged")
class EventFragment(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    /**
     * Turns the chosen search scope label into an EventSearchScope; a label missing from
     * searchScopeMap falls back to ALL, and then the filtered list is recomputed.
     */
    object SearchScopeSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            EventListViewModel.instanceHolder.getInstance().apply {
                searchScope = searchScopeMap[item] ?: EventSearchScope.ALL
                refreshFilteredEvents()
            }
        }
    }

    /**
     * An unknown type label falls back to the same value as the first typeMap entry, so it acts as
     * no type filter.
     */
    object TypeSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            EventListViewModel.instanceHolder.getInstance().apply {
                eventType = typeMap[item] ?: ""
                refreshFilteredEvents()
            }
        }
    }

    /**
     * Replaces the type menu's items on each typeOptions emission, overwriting the typeMap labels
     * set in setupFilterMenus; TypeSelectListener still resolves labels through typeMap, so an
     * emitted label absent from typeMap selects the first entry's value.
     */
    class TypeMenuItemsObserver(val menu: DropMenu) : Observer<List<String>> {
        override fun onChanged(it: List<String>) {
            menu.setItems(it)
        }
    }

    /**
     * Stores the new direction in sortOrder and recomputes the list with it.
     */
    object SortDirectionListener : OnSortListener {
        override fun onSortChanged(direction: SortOrder) {
            EventListViewModel.instanceHolder.getInstance().apply {
                sortOrder = direction
                refreshFilteredEvents()
            }
        }
    }


    /**
     * Labels not in localStatusMap map to -1, the same value as its first entry, so the status
     * filter is dropped.
     */
    object LocalStatusSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            EventListViewModel.instanceHolder.getInstance().apply {
                statusOrdinal = localStatusMap[item] ?: -1
                refreshFilteredEvents()
            }
        }
    }

    object RemoteStatusSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            EventListViewModel.instanceHolder.getInstance().apply {
                // Like the local status, -1 means no metadata status filter, both for the all entry and
                // for unknown labels.
                metaStatusFilter = remoteStatusMap[item] ?: -1
                refreshFilteredEvents()
            }
        }
    }


    /**
     * mutableMapOf keeps insertion order, so keys.toList() shows each menu's labels in the order
     * written here, with the unfiltered entry at the top.
     */
    companion object {
        val searchScopeMap = mutableMapOf(
            "模糊搜索" to EventSearchScope.ALL,
            "事件名搜索" to EventSearchScope.NAME
        )

        val typeMap = mutableMapOf(
            "全部类型" to "",
            "自定义事件" to "EVENT_V3_0",
            "预置事件" to "EVENT_V3_1",
            "全埋点事件" to "EVENT_V3_2",
            "应用启动" to "LAUNCH",
            "应用退出" to "TERMINATE",
            "用户属性" to "PROFILE",
            "内部监控" to "TRACE",
        )

        val localStatusMap = mutableMapOf(
            "全部上报状态" to -1,
            "已创建" to 0,
            "已采集" to 1,
            "已缓存" to 2,
            "上报成功" to 4,
            "上报失败" to 5,
        )

        val remoteStatusMap = mutableMapOf(
            "全部录入状态" to -1,
            "已禁用" to 0,
            "正常上报" to 1,
            "未验收" to 2,
            "已删除" to 4,
        )
    }

    /**
     * Assigned in setupViews, which init calls first; reading any of these lateinit views earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var content: RecyclerView

    lateinit var keyword: EditText

    /**
     * Counter views, assigned in setupViews after the filter menus are set up and before the list
     * observer is registered.
     */
    lateinit var totalNumView: IconTextView
    lateinit var warningNumView: IconTextView
    lateinit var successNumView: IconTextView
    lateinit var dbNumView: IconTextView

    init {
        setupViews()

        // Passes this fragment to EventFragmentHolder; if the LiveData already holds an app id,
        // observeForever delivers it at once.
        AppInfoRegistry.currentAppIdLiveData.observeForever(object : EventFragmentHolder(this), Observer<String> {
            // The app ids this observer has attached a metadata observer for.
            private val metaObservedAppIds = mutableSetOf<String>()

            // Worked case: switching between apps A, B and A sets appIdFilter three times but adds
            // only two metadata observers, one for A and one for B.
            override fun onChanged(it: String) {
                EventListViewModel.instanceHolder.getInstance().apply {
                    appIdFilter = it
                    refreshFilteredEvents()
                }

                // One EventChangeObserver is attached per app, so switching back to an app adds no
                // other observer.
                if (metaObservedAppIds.add(it)) {
                    // EventChangeObserver receives this anonymous observer, not the fragment
                    // itself.
                    AppInfoRegistry.instance.getState(it).metaDataLiveData.observeForever(
                        EventChangeObserver(this)
                    )
                }
            }
        })
    }

    /**
     * The inflate call must come first, since every findViewById below looks in the inflated
     * layout; the list observer is registered last, after the adapter is attached.
     */
    fun setupViews() {
        inflate(context, R.layout.fragment_event, this)

        // getLayoutTransition returns null when the view has none, so the body layout must provide
        // a LayoutTransition or this call throws.
        findViewById<LinearLayout>(R.id.body).layoutTransition.enableTransitionType(
            LayoutTransition.CHANGING
        )

        keyword = findViewById(R.id.keyword)
        keyword.setOnEditorActionListener(EventKeywordEditorActionListener)
        keyword.addTextChangedListener(EventKeywordTextWatcher())

        // The more button's listener gets the filter_more_panel view to act on.
        findViewById<MoreBtn>(R.id.more_btn).setListener(
            EventMorePanelListener(findViewById(R.id.filter_more_panel))
        )
        findViewById<ImageView>(R.id.clear).setOnClickListener(EventClearClickListener)

        // Both the click and the long click listener hold a reference to this fragment.
        findViewById<ImageView>(R.id.pull).apply {
            setOnClickListener(PullClickListener(this@EventFragment))
            setOnLongClickListener(PullLongClickListener(this@EventFragment))
        }

        setupFilterMenus()

        totalNumView = findViewById(R.id.event_total_num)
        successNumView = findViewById(R.id.event_success_num)
        dbNumView = findViewById(R.id.event_db_num)
        warningNumView = findViewById(R.id.event_warning_num)

        content = findViewById(R.id.content)
        val adapter = EventListAdapter()

        content.adapter = adapter
        content.layoutManager = LinearLayoutManager(context)

        // observeForever is not tied to a lifecycle, so this observer keeps receiving
        // filteredEvents after the view is detached.
        EventListViewModel.instanceHolder.getInstance().filteredEvents.observeForever(
            EventListObserver(this, adapter)
        )
    }

    /**
     * Fills each DropMenu from the keys of its companion map and attaches the matching singleton
     * listener.
     */
    fun setupFilterMenus() {

        findViewById<DropMenu>(R.id.search_scope).apply {
            setItems(searchScopeMap.keys.toList())
            setOnSelectListener(SearchScopeSelectListener)
        }

        findViewById<DropMenu>(R.id.type).apply {
            setItems(typeMap.keys.toList())
            setOnSelectListener(TypeSelectListener)
        }

        EventListViewModel.instanceHolder.getInstance().typeOptions.observeForever(
            TypeMenuItemsObserver(
                findViewById(R.id.type)
            )
        )

        findViewById<SortBtn>(R.id.sort).apply {
            // Sets the button to DESC before the listener is attached.
            applySortOrder(SortOrder.DESC)
            setListener(SortDirectionListener)
        }

        findViewById<DropMenu>(R.id.filter_local_status).apply {
            setItems(localStatusMap.keys.toList())
            setOnSelectListener(LocalStatusSelectListener)
        }

        findViewById<DropMenu>(R.id.filter_remote_status).apply {
            setItems(remoteStatusMap.keys.toList())
            setOnSelectListener(RemoteStatusSelectListener)
        }
    }
}
