/*
 * Builds the log list screen as a FrameLayout, wiring the keyword box, the buttons, the module and
 * level menus and the sort button to listeners. Each listener writes one filter field of the
 * shared LogFilterStore.factory.getInstance() and calls refreshLogs. The logs LiveData then drives
 * LogListObserver and the LogAdapter in the RecyclerView. Labels unknown to moduleMap or levelMap
 * map to -1, the same value as each map's first entry.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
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
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.LogAdapter
import com.bytedance.applog.devtools.LogClearClickListener
import com.bytedance.applog.devtools.LogFilterStore
import com.bytedance.applog.devtools.LogKeywordEditorActionListener
import com.bytedance.applog.devtools.LogListObserver
import com.bytedance.applog.devtools.LogMorePanelListener
import com.bytedance.applog.devtools.OnSortListener
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.LogKeywordTextWatcher
import com.bytedance.applog.devtools.ShareLogClickListener
import com.bytedance.applog.devtools.SortOrder
import com.bytedance.applog.devtools.ui.component.DropMenu
import com.bytedance.applog.devtools.ui.component.MoreBtn
import com.bytedance.applog.devtools.ui.component.SortBtn

class LogFragment(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    /**
     * Observes the current app id and writes it into the app id filter.
     */
    object AppIdObserver : Observer<String> {
        override fun onChanged(it: String) {
            LogFilterStore.factory.getInstance().apply {
                appId = it

                // Recomputes the logs right away, so switching apps filters the list to the new
                // app id.
                refreshLogs()
            }
        }
    }

    /**
     * An unknown module label maps to -1; the last moduleMap entry maps to 0, a separate category,
     * not the unfiltered value.
     */
    object ModuleSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            LogFilterStore.factory.getInstance().apply {
                category = moduleMap[item] ?: -1

                refreshLogs()
            }
        }
    }

    /**
     * An unknown level label maps to -1, matching the first levelMap entry, which drops the level
     * filter.
     */
    object LevelSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            LogFilterStore.factory.getInstance().apply {
                level = levelMap[item] ?: -1

                refreshLogs()
            }
        }
    }

    /**
     * Stores the direction in order and refreshes the logs.
     */
    object SortDirectionListener : OnSortListener {
        override fun onSortChanged(direction: SortOrder) {
            LogFilterStore.factory.getInstance().apply {
                order = direction

                refreshLogs()
            }
        }
    }

    /**
     * mutableMapOf keeps insertion order, so the menus list labels as written, and the entry
     * mapped to 0 shows last in the module menu.
     */
    companion object {
        val moduleMap = mutableMapOf(
            "模块不限" to -1,
            "设备注册" to 1,
            "AB实验" to 2,
            "ALink" to 3,
            "埋点" to 4,
            "数据库" to 5,
            "埋点验证" to 6,
            "视图曝光" to 7,
            "内部监控" to 8,
            "用户属性" to 9,
            "圈选" to 10,
            "网络请求" to 11,
            "其他" to 0
        )
        val levelMap = mutableMapOf(
            "Level不限" to -1,
            "VERBOSE" to 0,
            "DEBUG" to 1,
            "INFO" to 2,
            "WARNING" to 3,
            "ERROR" to 4,
            "ASSERT" to 5
        )
    }

    /**
     * Set in setupViews, which init calls before anything else.
     */
    lateinit var content: RecyclerView

    lateinit var keyword: EditText

    /**
     * The app id observer is registered after setupViews, so the first app value arrives once the
     * list observer is in place.
     */
    init {
        setupViews()

        // AppIdObserver is one shared object; LiveData ignores re-adding an observer already
        // registered with observeForever, so each later LogFragment adds no second app id
        // observer.
        AppInfoRegistry.currentAppIdLiveData.observeForever(AppIdObserver)
    }

    /**
     * The layout is inflated before any findViewById; the logs observer is registered after the
     * adapter and layout manager are set.
     */
    fun setupViews() {
        inflate(context, R.layout.fragment_log, this)

        findViewById<LinearLayout>(R.id.body).layoutTransition.enableTransitionType(
            LayoutTransition.CHANGING
        )

        keyword = findViewById(R.id.keyword)
        keyword.setOnEditorActionListener(LogKeywordEditorActionListener)
        keyword.addTextChangedListener(LogKeywordTextWatcher())

        findViewById<MoreBtn>(R.id.more_btn).setListener(
            LogMorePanelListener(findViewById(R.id.filter_more_panel))
        )
        findViewById<ImageView>(R.id.clear).setOnClickListener(LogClearClickListener)
        // The share listener receives this fragment.
        findViewById<ImageView>(R.id.share).setOnClickListener(ShareLogClickListener(this))

        setupFilterMenus()

        content = findViewById(R.id.content)
        val adapter = LogAdapter()

        content.adapter = adapter
        content.layoutManager = LinearLayoutManager(context)

        // Each call registers a new LogListObserver for its own adapter, with no lifecycle owner.
        LogFilterStore.factory.getInstance().logs.observeForever(
            LogListObserver(adapter)
        )
    }

    /**
     * Fills the module and level menus from the map keys and starts the sort button at DESC before
     * its listener is attached.
     */
    fun setupFilterMenus() {
        findViewById<DropMenu>(R.id.module).apply {
            setItems(moduleMap.keys.toList())
            setOnSelectListener(ModuleSelectListener)
        }

        findViewById<DropMenu>(R.id.level).apply {
            setItems(levelMap.keys.toList())
            setOnSelectListener(LevelSelectListener)
        }

        findViewById<SortBtn>(R.id.sort).apply {
            applySortOrder(SortOrder.DESC)
            setListener(SortDirectionListener)
        }
    }
}
