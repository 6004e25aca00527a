package com.bytedance.applog.devtools.jsonviewer

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.applog.devtools.AppInfoRegistry
import com.bytedance.applog.devtools.EventMetaValidator
import com.bytedance.applog.devtools.MessagePopup
import com.bytedance.applog.devtools.ValidatorTipClickListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Collapsible JSON tree. A tap on the opening line of an object or array folds it to one line.
 * In event mode the event name and each param carry the metadata validator's hint as a mark;
 * a tap on the mark shows the hint.
 */
class JsonViewer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * True while every node is open: after setJson, setEventJson and expandAll.
     */
    var expand = true
        /**
         * Only render, expandAll and collapseAll change this; tapping a single header leaves it as
         * it was.
         */
        private set

    private val nodes: MutableList<JsonNode> = mutableListOf()
    private var validator: EventMetaValidator? = null
    private var eventName: String? = null
    /**
     * 12dp of left padding per depth level, in pixels; at density 2 that is 24 px per level.
     */
    private val indent = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()

    init {
        orientation = VERTICAL
    }

    /**
     * Shows a JSONObject or JSONArray as a tree; any other value as one line.
     */
    fun setJson(json: Any) {
        validator = null
        eventName = null
        render(json)
    }

    /**
     * Shows an event with the hints of the app's metadata validator; with no app id or no
     * "event" name it is shown like setJson.
     */
    fun setEventJson(json: JSONObject, appId: String? = AppInfoRegistry.currentAppIdLiveData.value) {
        // optString gives "" for a missing key, and that is turned into null so no validator is
        // used.
        eventName = json.optString("event").takeIf { it.isNotEmpty() }
        validator = if (appId.isNullOrEmpty() || eventName == null) null else EventMetaValidator.getInstance(appId)
        render(json)
    }

    fun expandAll() {
        for (node in nodes) {
            node.setOpen(true)
        }
        expand = true
    }

    /**
     * Folds every nested object and array; the outermost one stays open so its keys stay listed.
     */
    fun collapseAll() {
        for (node in nodes) {
            // Depth 0 is the outermost object or array; it stays open.
            node.setOpen(node.depth == 0)
        }
        expand = false
    }

    private fun render(json: Any) {
        // Old views and nodes are dropped first, so expandAll and collapseAll never touch a
        // previous tree.
        removeAllViews()
        nodes.clear()
        addEntry(this, null, null, json, 0, false)
        // Each JsonNode opens itself in init, so the new tree starts fully open.
        expand = true
    }

    private fun addEntry(parent: LinearLayout, parentKey: String?, key: String?, value: Any?, depth: Int, comma: Boolean) {
        // styled relies on a non-empty label ending in ": ".
        val label = if (key != null) JSONObject.quote(key) + ": " else ""
        val end = if (comma) "," else ""
        val tip = tipFor(parentKey, depth, key, value)
        if (value is JSONObject || value is JSONArray) {
            // Header, body and footer are added to parent in this order; the body is already in
            // place when the children fill it, so the closing line follows them.
            val header = newLine(parent, depth, tip)
            val body = LinearLayout(context)
            body.orientation = VERTICAL
            parent.addView(body)
            val footer = newLine(parent, depth, null)
            if (value is JSONObject) {
                // The keys are copied to a list to know the last index: every entry but the last
                // gets a trailing comma.
                val keys = value.keys().asSequence().toList()
                // The child's parentKey is this key, so direct params see "params"; array elements
                // get a null key and so no hint.
                keys.forEachIndexed { i, k -> addEntry(body, key, k, value.opt(k), depth + 1, i < keys.size - 1) }
                // A node is added after its children, so nodes lists inner ones before outer ones;
                // setOpen doesn't depend on that order.
                nodes.add(JsonNode(depth, header, body, footer, label, "{", "}$end"))
            } else if (value is JSONArray) {
                for (i in 0 until value.length()) {
                    addEntry(body, key, null, value.opt(i), depth + 1, i < value.length() - 1)
                }
                nodes.add(JsonNode(depth, header, body, footer, label, "[", "]$end"))
            }
        } else {
            newLine(parent, depth, tip).text = styled(label, valueText(value) + end, valueColor(value))
        }
    }

    /**
     * The validator's hint for the event name (key "event") or for a param (a key of "params");
     * null or empty means no mark.
     */
    private fun tipFor(parentKey: String?, depth: Int, key: String?, value: Any?): String? {
        val validator = validator ?: return null
        val eventName = eventName ?: return null
        if (key == null) return null
        // Depth 1 is a top-level key of the event object; depth 2 under "params" is one param.
        // Deeper keys get no hint.
        if (depth == 1 && key == "event") return validator.checkEventName(eventName)
        if (depth == 2 && parentKey == "params") return validator.checkPropertyValue(eventName, key, value)
        return null
    }

    /**
     * Adds one indented line to parent, with the hint's mark after it when there is one.
     */
    private fun newLine(parent: LinearLayout, depth: Int, tip: String?): TextView {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.setPadding(depth * indent, 0, 0, 0)
        val textView = TextView(context)
        textView.typeface = Typeface.MONOSPACE
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.setTextColor(Color.parseColor(PUNCTUATION_COLOR))
        row.addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f))
        if (!tip.isNullOrEmpty()) {
            // "W:" marks a warning and "T:" a hint; the popup shows the text after the prefix.
            val mark = TextView(context)
            // A hint starting with "W" gets the warning mark; anything else gets the info mark.
            mark.text = if (tip.startsWith("W")) " ⚠" else " ⓘ"
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            mark.setTextColor(Color.parseColor(if (tip.startsWith("W")) WARNING_COLOR else HINT_COLOR))
            row.addView(mark)
            // With no ":" in the hint, substringAfter returns the whole text.
            MessagePopup(mark, tip.substringAfter(":"), ValidatorTipClickListener(this, tip))
        }
        parent.addView(row)
        return textView
    }

    private fun styled(label: String, text: String, color: String): CharSequence {
        val sb = SpannableStringBuilder()
        if (label.isNotEmpty()) {
            sb.append(label)
            // Only the quoted key is coloured, not the ": ": for the label "a": (length 5) the
            // span covers 0 to 3.
            sb.setSpan(ForegroundColorSpan(Color.parseColor(KEY_COLOR)), 0, label.length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val start = sb.length
        sb.append(text)
        sb.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    private fun valueText(value: Any?): String {
        return when (value) {
            // A missing value and JSONObject.NULL both print as null.
            null, JSONObject.NULL -> "null"
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }
    }

    private fun valueColor(value: Any?): String {
        return when (value) {
            // Besides numbers, this covers booleans, which get the number colour.
            null, JSONObject.NULL -> NULL_COLOR
            is String -> STRING_COLOR
            else -> NUMBER_COLOR
        }
    }

    /**
     * An object or array: its opening line, its children and its closing line. Folded, the opening
     * line reads like `"key": {...}` and the other two are hidden.
     */
    private inner class JsonNode(
        val depth: Int,
        private val header: TextView,
        private val body: LinearLayout,
        private val footer: TextView,
        private val label: String,
        private val open: String,
        private val close: String
    ) {
        private var isOpen = true

        init {
            // Sets the texts once at creation; a tap on the header then toggles that node alone.
            setOpen(true)
            header.setOnClickListener { setOpen(!isOpen) }
        }

        fun setOpen(opened: Boolean) {
            isOpen = opened
            body.visibility = if (opened) VISIBLE else GONE
            (footer.parent as? LinearLayout)?.visibility = if (opened) VISIBLE else GONE
            // Folded, the close carries any comma: {...}, for a non-last entry.
            header.text = styled(label, if (opened) open else "$open...$close", PUNCTUATION_COLOR)
            // newLine leaves the footer empty, so its text is set here.
            footer.text = close
        }
    }

    companion object {
        private const val KEY_COLOR = "#1664FF"
        private const val STRING_COLOR = "#00B42A"
        private const val NUMBER_COLOR = "#FF7D00"
        private const val NULL_COLOR = "#86909C"
        private const val PUNCTUATION_COLOR = "#333333"
        private const val WARNING_COLOR = "#F53F3F"
        private const val HINT_COLOR = "#1664FF"
    }
}
