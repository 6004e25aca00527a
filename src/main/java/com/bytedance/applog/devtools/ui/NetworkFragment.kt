/*
 * Builds the network request list: it inflates its layout, wires up the keyword box, the
 * more-panel toggle, the clear button, two drop menus and a sort button, and binds a RecyclerView
 * to the NetworkInfoStore singleton. Each filter listener writes one field of that store and then
 * calls refreshList. The adapter receives results through an observer on the store's
 * networkListData, so data moves from view to store to LiveData to adapter. The current app id
 * from AppInfoRegistry reaches the store the same way. The init block runs initViews before it
 * registers the app id observer.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.AdapterListObserver
import com.bytedance.applog.devtools.AppInfoRegistry
import com.bytedance.applog.devtools.ClearClickListener
import com.bytedance.applog.devtools.HttpMethod
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.KeywordEditorListener
import com.bytedance.applog.devtools.MoreButtonListener
import com.bytedance.applog.devtools.NetworkInfoStore
import com.bytedance.applog.devtools.NetworkListAdapter
import com.bytedance.applog.devtools.OnSortListener
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.NetworkPathTextWatcher
import com.bytedance.applog.devtools.SortOrder
import com.bytedance.applog.devtools.ui.component.DropMenu
import com.bytedance.applog.devtools.ui.component.MoreBtn
import com.bytedance.applog.devtools.ui.component.SortBtn

/**
 * Filter views that push every selection into the shared NetworkInfoStore and call refreshList, so
 * the list shown always reflects the store's current appIdFilter, urlFilter, methodFilter and
 * sortOrder.
 */
class NetworkFragment(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Both are lateinit and are assigned in initViews, which init calls first, so reading them
     * before construction finishes throws.
     */
    lateinit var keyword: EditText
    lateinit var content: RecyclerView

    /**
     * Filters the list by the current app id. A single object, so each call to the init block
     * registers this same instance with observeForever.
     */
    object AppIdObserver : Observer<String> {
        override fun onChanged(t: String) {
            NetworkInfoStore.getInstance().also {
                it.appIdFilter = t
                it.refreshList()
            }
        }
    }

    /**
     * Holds no state; initDropMenus creates one instance for the sort button.
     */
    class SortSelectListener : OnSortListener {
        override fun onSortChanged(direction: SortOrder) {
            NetworkInfoStore.getInstance().also {
                it.sortOrder = direction
                it.refreshList()
            }
        }
    }

    /**
     * Turns a menu label back into an HttpMethod through methodFilters, so "POST" gives
     * HttpMethod.POST; any label not in the map falls back to HttpMethod.ALL.
     */
    class MethodSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            NetworkInfoStore.getInstance().also { store ->
                store.methodFilter = methodFilters[item] ?: HttpMethod.ALL
                store.refreshList()
            }
        }
    }

    /**
     * Turns the selected label into a URL path through typePaths; a label not in the map gets the
     * same empty string as the map's first entry.
     */
    internal class TypeSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            NetworkInfoStore.getInstance().also { store ->
                store.urlFilter = typePaths[item] ?: ""
                store.refreshList()
            }
        }
    }

    fun initViews() {
        View.inflate(context, R.layout.fragment_network, this)

        // Enables animation of CHANGING transitions on the body's LayoutTransition, so children
        // that resize, such as the more panel, animate.
        findViewById<LinearLayout>(R.id.body).layoutTransition.also {
            it.enableTransitionType(LayoutTransition.CHANGING)
        }
        keyword = findViewById(R.id.keyword)
        keyword.setOnEditorActionListener(KeywordEditorListener)
        keyword.addTextChangedListener(NetworkPathTextWatcher())

        val moreBtn = findViewById<MoreBtn>(R.id.more_btn)
        val filterMorePanel = findViewById<LinearLayout>(R.id.filter_more_panel)
        // The listener gets the panel it controls, so the button itself does not look it up.
        moreBtn.setListener(MoreButtonListener(filterMorePanel))

        findViewById<ImageView>(R.id.clear).setOnClickListener(ClearClickListener)

        // Must follow the inflate call, because initDropMenus finds its views by id.
        initDropMenus()

        this.content = findViewById(R.id.content)
        val listAdapter = NetworkListAdapter()
        this.content.adapter = listAdapter
        this.content.layoutManager = LinearLayoutManager(context)
        // observeForever is not tied to a lifecycle, so the adapter receives every later list that
        // networkListData emits.
        NetworkInfoStore.getInstance().networkListData.observeForever(AdapterListObserver(listAdapter))
    }

    fun initDropMenus() {
        findViewById<DropMenu>(R.id.type).also {
            // mapOf keeps insertion order, so the menu lists labels in declaration order with the
            // catch-all label first.
            it.setItems(typePaths.keys.toList())
            it.setOnSelectListener(TypeSelectListener())
        }
        findViewById<DropMenu>(R.id.method).also {
            it.setItems(methodFilters.keys.toList())
            it.setOnSelectListener(MethodSelectListener())
        }
        findViewById<SortBtn>(R.id.sort).also {
            // The button starts at DESC; onSortChanged only runs when the sort order is changed
            // later.
            it.applySortOrder(SortOrder.DESC)
            it.setListener(SortSelectListener())
        }
    }

    init {
        initViews()
        AppInfoRegistry.currentAppIdLiveData.observeForever(AppIdObserver)
    }

    companion object {
        /**
         * Maps each display label to the path fragment stored as urlFilter; the first entry maps
         * to an empty path.
         */
        val typePaths: Map<String, String> = mapOf(
            "接口不限" to "",
            "上报事件接口" to "/service/2/app_log/",
            "服务配置接口" to "/service/2/log_settings/",
            "设备注册接口" to "/service/2/device_register/",
            "APP激活接口" to "/service/2/app_alert_check/",
            "AB实验接口" to "/service/2/abtest_config/",
            "深度链接接口" to "/service/2/alink_data",
            "延迟深度链接接口" to "/service/2/attribution_data",
            "用户属性接口" to "/service/2/profile/"
        )

        /**
         * Maps each display label to the HttpMethod stored as methodFilter, with ALL first.
         */
        val methodFilters: Map<String, HttpMethod> = mapOf(
            "方式不限" to HttpMethod.ALL,
            "POST" to HttpMethod.POST,
            "GET" to HttpMethod.GET
        )
    }
}
