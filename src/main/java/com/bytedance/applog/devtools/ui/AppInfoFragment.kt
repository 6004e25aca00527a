/*
 * Builds an information page for the app id held by AppInfoRegistry. Each time
 * currentAppIdLiveData emits, the listener empties body and refills it with one card of live
 * identifier fields and four cards tied to that app's config, settings, header and AB LiveData
 * through binder classes. The companion's bind functions fill a card from JSON: they clear it,
 * show a placeholder when it is empty, and otherwise add one item per key. Boolean values are
 * drawn as a check row, and other values as text or JSON. initView must run before the view is
 * attached, because it creates the observer that attach registers and detach removes.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.AppInfoRegistry
import com.bytedance.applog.devtools.ClassUtils
import com.bytedance.applog.devtools.ExpandableCard
import com.bytedance.applog.devtools.InfoItemView
import com.bytedance.applog.devtools.LiveDataInfoView
import com.bytedance.applog.devtools.JsonClickListener
import com.bytedance.applog.devtools.NavTextObserver
import com.bytedance.applog.devtools.DialogTextObserver
import com.bytedance.applog.devtools.StatusTextObserver
import com.bytedance.applog.devtools.LabelTextObserver
import com.bytedance.applog.devtools.TitleTextObserver
import com.bytedance.applog.devtools.TimeDiffTextObserver
import com.bytedance.applog.devtools.PlaceholderView
import com.bytedance.applog.devtools.BlankView
import com.bytedance.applog.devtools.ConfigBinder
import com.bytedance.applog.devtools.ServerConfigBinder
import com.bytedance.applog.devtools.CommonParamBinder
import com.bytedance.applog.devtools.AbBinder
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.ui.component.JsonView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses the two-argument view constructor, so the page can be inflated from layout XML as well as
 * built in code.
 */
class AppInfoFragment(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        /**
         * Clears the card first, so repeated binder calls replace items rather than append them; a
         * null or empty object gets a single placeholder. Boolean values go to bindSwitchItem, and
         * everything else goes through setItemText, so a nested JSONObject shows as its toString
         * text.
         */
        @JvmStatic
        fun bindTextSection(
            fragment: AppInfoFragment,
            section: ExpandableCard<JSONObject>,
            config: JSONObject?
        ) {
            section.clearContent()
            if (config == null || config.length() == 0) {
                section.addView(PlaceholderView(fragment.context))
                return
            }
            for (key in config.keys()) {
                val value = config.opt(key)
                val item = section.addInfoItem(key!!)
                if (value is Boolean) {
                    bindSwitchItem(fragment, config, key, item)
                } else {
                    fragment.setItemText(config, key, item)
                }
            }
        }

        /**
         * Shows content only for a non-empty JSONObject or JSONArray. For example, null,
         * JSONArray() or the String "abc" all make the negated condition true and get the
         * placeholder. Otherwise the whole value is drawn in one JsonView, and the card's listener
         * wraps the same value.
         */
        @JvmStatic
        fun bindJsonSection(
            fragment: AppInfoFragment,
            section: ExpandableCard<JSONObject>,
            value: Any?
        ) {
            section.clearContent()
            if (value == null || !(value is JSONObject && value.length() > 0 || value is JSONArray && value.length() > 0)) {
                section.addView(PlaceholderView(fragment.context))
                return
            }
            val itemView = JsonView(fragment.context, null)
            itemView.bindJson(value, false, true)
            // itemPadding is a float pixel value; toInt truncates it, so 31.5 becomes 31.
            itemView.setPaddingVertical(fragment.itemPadding.toInt())
            itemView.setJsonBackground(R.drawable.info_item_bg)
            section.addView(itemView)
            section.setListener(JsonClickListener(value))
        }

        /**
         * Follows the same flow as bindTextSection, but keys found in ClassUtils.SENSITIVE_KEYS
         * get a tip, and container values are drawn as JSON.
         */
        @JvmStatic
        fun bindConfigSection(
            fragment: AppInfoFragment,
            section: ExpandableCard<JSONObject>,
            config: JSONObject?
        ) {
            section.clearContent()
            if (config == null || config.length() == 0) {
                section.addView(PlaceholderView(fragment.context))
                return
            }
            for (key in config.keys()) {
                val value = config.opt(key)
                val item = section.addInfoItem(key!!)
                if (ClassUtils.SENSITIVE_KEYS.contains(key) == true) {
                    item.setTip("敏感参数")
                }
                // bindSwitchItem hides item.tip, so the sensitive tip set above stays visible only
                // on non-Boolean items.
                if (value is Boolean) {
                    bindSwitchItem(fragment, config, key, item)
                } else if (value is JSONObject || value is JSONArray && value.length() > 0) {
                    item.setJson(value)
                } else {
                    fragment.setItemText(config, key, item)
                }
            }
        }

        /**
         * Same logic as bindTextSection: Boolean values become check rows and every other value
         * becomes text.
         */
        @JvmStatic
        fun bindSwitchSection(
            fragment: AppInfoFragment,
            section: ExpandableCard<JSONObject>,
            config: JSONObject?
        ) {
            section.clearContent()
            if (config == null || config.length() == 0) {
                section.addView(PlaceholderView(fragment.context))
                return
            }
            for (key in config.keys()) {
                val value = config.opt(key)
                val item = section.addInfoItem(key!!)
                if (value is Boolean) {
                    bindSwitchItem(fragment, config, key, item)
                } else {
                    fragment.setItemText(config, key, item)
                }
            }
        }

        /**
         * optBoolean defaults to false, so a null config or a missing key shows the disabled text,
         * colour and icon. The two texts are defaults that callers may override, and isChecked
         * records the value that was shown.
         */
        @JvmStatic
        fun bindSwitchItem(
            fragment: AppInfoFragment,
            config: JSONObject?,
            key: String,
            item: InfoItemView,
            enableText: String = "已开启",
            disableText: String = "已关闭"
        ) {
            val value = config?.optBoolean(key, false) ?: false
            val text = if (value) enableText else disableText
            item.checkLayout.visibility = View.VISIBLE
            item.tip.visibility = View.GONE
            item.checkText.setTextColor(Color.parseColor(if (value) "#00B42A" else "#F53F3F"))
            item.checkText.text = text
            item.checkIcon.setImageResource(if (value) R.drawable.checked_icon else R.drawable.unchecked_icon)
            item.isChecked = value
        }
    }

    /**
     * Converts 12dp to pixels with the display density; at density 3.0 this gives 36f. Because it
     * is declared above the init block, it is already set when initView runs.
     */
    @JvmField
    val itemPadding = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        12f,
        resources.displayMetrics
    )
    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var body: LinearLayout
    /**
     * The same instance must be passed to observeForever and removeObserver, or the detach call
     * will not remove the registration.
     */
    private lateinit var appIdListener: Observer<String>

    /**
     * Runs during construction, so body and appIdListener exist before the view can be attached.
     */
    init {
        initView()
    }

    fun initView() {
        // Passing this as the root attaches the inflated layout as a child of this frame.
        inflate(context, R.layout.fragment_base_info, this)

        body = findViewById(R.id.body)
        // Relies on the layout giving body a LayoutTransition. Enabling CHANGING also animates
        // children that change size, such as cards expanding, not only children being added or
        // removed.
        val transition = body.layoutTransition
        transition.enableTransitionType(LayoutTransition.CHANGING)

        val registry = AppInfoRegistry
        // s is the app id. Every emission discards all previous cards and builds new ones against
        // getState(s) for that id.
        appIdListener = Observer { s: String ->
            body.removeAllViews()

            // Each identifier row is bound to its own LiveData with its own observer type; only
            // this card is expanded by default.
            val basicSection = ExpandableCard<JSONObject>(context, "基本信息")
            val iid = LiveDataInfoView<String>(context, "IID")
            basicSection.addView(iid)
            iid.bind(registry.instance.getState(s).installIdLiveData, NavTextObserver(iid))
            val uuid = LiveDataInfoView<String>(context, "UUID")
            basicSection.addView(uuid)
            uuid.bind(registry.instance.getState(s).uuidLiveData, DialogTextObserver(uuid))
            val did = LiveDataInfoView<String>(context, "DID")
            basicSection.addView(did)
            did.bind(registry.instance.getState(s).didLiveData, StatusTextObserver(did))
            val ssid = LiveDataInfoView<String>(context, "SSID")
            basicSection.addView(ssid)
            ssid.bind(registry.instance.getState(s).ssidLiveData, LabelTextObserver(ssid))
            val bdDid = LiveDataInfoView<String>(context, "BD_DID")
            basicSection.addView(bdDid)
            bdDid.bind(registry.instance.getState(s).bdDidLiveData, TitleTextObserver(bdDid))
            val st = LiveDataInfoView<Long>(context, "与服务端时间差")
            basicSection.addView(st)
            st.bind(registry.instance.getState(s).serverDiff, TimeDiffTextObserver(st))
            basicSection.expand()
            body.addView(basicSection)
            // A spacer comes after the basic card and before each later card, and one more closes
            // the list.
            body.addView(BlankView(body.context, 1, 24))

            val initSection = ExpandableCard<JSONObject>(context, "初始化配置")
            // The section is bound before it is attached to body, because ExpandableCard starts
            // observing when it is attached; the binder's first call then fills the attached view.
            initSection.observe(registry.instance.getState(s).configLiveData, ConfigBinder(this, initSection))
            body.addView(initSection)

            val serverSection = ExpandableCard<JSONObject>(context, "服务端配置")
            body.addView(BlankView(body.context, 1, 24))
            serverSection.observe(registry.instance.getState(s).settingsLiveData, ServerConfigBinder(this, serverSection))
            body.addView(serverSection)

            val paramSection = ExpandableCard<JSONObject>(context, "公共参数配置")
            body.addView(BlankView(body.context, 1, 24))
            paramSection.observe(
                registry.instance.getState(s).headerLiveData,
                CommonParamBinder(this, paramSection)
            )
            body.addView(paramSection)

            val abSection = ExpandableCard<JSONObject>(context, "AB实验配置")
            body.addView(BlankView(body.context, 1, 24))
            abSection.observe(registry.instance.getState(s).abConfig, AbBinder(this, abSection))
            body.addView(abSection)

            body.addView(BlankView(body.context, 1, 24))
        }
    }

    /**
     * The current app id is observed only while attached, so a discarded page is neither kept nor
     * rebuilt by currentAppId.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever is not tied to a lifecycle, so this registration lasts until the matching
        // removal on detach.
        AppInfoRegistry.currentAppIdLiveData.observeForever(appIdListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppInfoRegistry.currentAppIdLiveData.removeObserver(appIdListener)
    }

    fun setItemText(config: JSONObject?, key: String, item: InfoItemView) {
        // A null config or missing key gives ""; a stored JSON null is JSONObject.NULL, which
        // prints as "null". For example, {"a":5} with key "a" shows "5".
        val value = config?.opt(key) ?: ""
        val text = value.toString()
        item.setText(text)
    }
}
