/*
 * Renders captured network requests as RecyclerView rows and opens a detail dialog when a row is
 * tapped. Each bind parses the item's URL and derives the row's path, start time, duration,
 * method, body length, status colours and an optional path label from NetworkFragment.typePaths. A
 * tap shows a NetworkDetailItem dialog when an activity is available and logs a devtools_click_net
 * event with the request's metadata. NetworkDetailItem fills the dialog's sections with text lines
 * that copy themselves on long press, and hides JSON buttons that have no body behind them.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.ui.NetworkFragment
import com.bytedance.applog.devtools.ui.component.IconTextView
import java.net.URL
import java.util.ArrayList
import java.util.Date
import org.json.JSONObject

class NetworkListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole list from outside; setting it does not notify the adapter, so a refresh
     * call must follow.
     */
    var items: List<RequestTask> = ArrayList()
    /**
     * Inflates without attaching, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.fragment_network_item, parent, false)
        return NetworkItemHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates NetworkItemHolder.
        val viewholder = holder as NetworkItemHolder
        val item = items[position]
        // URL throws MalformedURLException for a string it cannot parse, which aborts this bind.
        val url = URL(item.url)
        val path = if (url.query != null) {
            if (url.query.isNotEmpty()) {
                url.path + "?" + url.query
            } else {
                url.path
            }
        } else {
            url.path
        }
        viewholder.urlText.text = path
        // Starts as the bare path; the typePaths loop below may replace it with a label.
        viewholder.urlTypeText.text = url.path
        // A non-positive timestamp or a null formatter from dateFormat shows "--".
        viewholder.timeText.text =
          if (item.timestampMs > 0) if (item.dateFormat.get() != null) item.dateFormat.get()!!
            .format(Date(item.timestampMs)) else "--" else "--"
        // The elapsed time is endTimeMs minus timestampMs.
        viewholder.timeTag.setText(if (item.timestampMs > 0 && item.endTimeMs > 0 && item.endTimeMs >= item.timestampMs) {
            // Up to 1000 ms prints raw milliseconds, above 60000 ms prints minutes with two
            // decimals, otherwise seconds with one; e.g. 1500 gives "1.5s" and 90000 gives
            // "1.50min". Missing or reversed end times show "--".
            val duration = item.endTimeMs - item.timestampMs
            if (duration > 60 * 1000) {
                java.lang.String.format("%.2f", duration / 60000.0) + "min"
            } else if (duration <= 1000) {
                "" + duration + "ms"
            } else {
                java.lang.String.format("%.1f", duration / 1000.0) + "s"
            }
        } else {
            "--"
        })
        viewholder.typeTag.setText(item.method.name)
        // Length label for in-flight requests; it is overwritten below once the request has left
        // the REQUESTING state.
        viewholder.lengthTag.setText("0字节")
        // Holders are reused across rows, so each branch resets the background, status text and
        // icon visibility.
        if (item.state == RequestState.REQUESTING) {
            viewholder.statusCodeText.text = "请求中..."
            viewholder.statusIcon.visibility = View.GONE
            viewholder.statusCodeText.setTextColor(Color.parseColor("#999999"))
            viewholder.root.setBackgroundResource(R.drawable.info_item_bg_waiting)
        } else {
            viewholder.root.setBackgroundResource(R.drawable.info_item_bg)
            viewholder.statusCodeText.text = item.statusCode.toString()
            // Any code outside 200..299 is drawn as an error, including -1, which the detail
            // dialog treats as a failed request.
            if (200 > item.statusCode || 299 < item.statusCode) {
                viewholder.urlTypeText.setTextColor(Color.parseColor("#F53F3F"))
                viewholder.statusCodeText.setTextColor(Color.parseColor("#F53F3F"))
                viewholder.statusIcon.visibility = View.VISIBLE
                viewholder.statusIcon.setImageResource(R.drawable.icon_error)
            } else {
                viewholder.urlTypeText.setTextColor(Color.parseColor("#00B42A"))
                viewholder.statusCodeText.setTextColor(Color.parseColor("#00AA2A"))
                viewholder.statusIcon.visibility = View.VISIBLE
                viewholder.statusIcon.setImageResource(R.drawable.checked_icon)
            }
            // The length is the character count of the body's string form, or 0 when there is no
            // body.
            viewholder.lengthTag.setText((if (item.responseBody != null) item.responseBody.toString().length else 0).toString() + "字节")
        }
        // Rows whose path equals a typePaths value show that entry's key instead; if several
        // values match, the last one in iteration order wins.
        for (key in NetworkFragment.typePaths.keys) {
            val value = NetworkFragment.typePaths[key]
            if (url.path == value) {
                viewholder.urlTypeText.text = key
            }
        }
        viewholder.root.setOnClickListener {
            val clicked = items[position]
            val dialogBinder: DialogBinder = NetworkDetailItem(clicked)
            // The dialog opens only when the factory holds a live activity reference, but the
            // tracking event below is sent either way.
            if (DialogView.factory.getActivityRef()?.get() != null) {
                DialogView(dialogBinder).show()
            }
            val json = JSONObject()
            json.put("appId", clicked.appId)
            json.put("nid", clicked.id)
            json.put("url", clicked.url)
            json.put("requestHeader", clicked.requestHeaders)
            // Sizes are string lengths of the bodies, 0 when absent, which matches the row's
            // length label.
            json.put("requestDataSize", if (clicked.requestBody != null) clicked.requestBody.toString().length else 0)
            json.put("responseStatus", clicked.statusCode)
            json.put("responseHeader", clicked.responseHeaders)
            json.put("responseDataSize", if (clicked.responseBody != null) clicked.responseBody.toString().length else 0)
            json.put("startTime", clicked.timestampMs)
            json.put("endTime", clicked.endTimeMs)
            json.put("status", clicked.state.toString())
            DevToolsAppLog.trackEvent("devtools_click_net", json)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up all child views once at creation so that later binds reuse them.
     */
    class NetworkItemHolder(var root: View) : RecyclerView.ViewHolder(root) {
        var urlText: TextView = root.findViewById(R.id.url)
        var timeText: TextView = root.findViewById(R.id.time)
        var statusCodeText: TextView = root.findViewById(R.id.statusCode)
        var statusIcon: ImageView = root.findViewById(R.id.statusIcon)
        var urlTypeText: TextView = root.findViewById(R.id.url_type)
        var timeTag: IconTextView = root.findViewById(R.id.time_tag)
        var typeTag: IconTextView = root.findViewById(R.id.type_tag)
        var lengthTag: IconTextView = root.findViewById(R.id.length_tag)
    }

    /**
     * Fills the detail dialog's sections for one request, adding one or more copyable text lines
     * to each.
     */
    class NetworkDetailItem(val network: RequestTask) :
      DialogBinder(R.layout.dialog_network_detail) {
        override fun bind(dialog: DialogView, v: View) {
            val l_error: LinearLayout = v.findViewById(R.id.l_error)
            val l_req_url: LinearLayout = v.findViewById(R.id.l_req_url)
            val l_req_headers: LinearLayout = v.findViewById(R.id.l_req_headers)
            val l_req_body: LinearLayout = v.findViewById(R.id.l_req_body)
            val btn_req_body_json: View = v.findViewById(R.id.btn_req_body_json)
            val l_res_headers: LinearLayout = v.findViewById(R.id.l_res_headers)
            val l_res_body: LinearLayout = v.findViewById(R.id.l_res_body)
            val btn_res_body_json: View = v.findViewById(R.id.btn_res_body_json)
            addTextLine(l_req_url, network.url, "#333333")
            // Only POST requests show a request body; other methods show "--" and hide the JSON
            // button.
            if (network.method === HttpMethod.POST) {
                if (network.requestBody != null) {
                    val postData = network.requestBody.toString()
                    addTextLine(l_req_body, postData, "#333333")
                    // The JSON button opens the same body object that was shown as text.
                    btn_req_body_json.setOnClickListener { DialogView.factory.createFromJson(network.requestBody) }
                } else {
                    // A POST with no captured body shows a notice and hides the JSON button.
                    addTextLine(l_req_body, "无请求内容，或加密开关未关闭", "#333333")
                    btn_req_body_json.visibility = View.GONE
                }
            } else {
                addTextLine(l_req_body, "--", "#333333")
                btn_req_body_json.visibility = View.GONE
            }
            // The response body is shown for any method, and its JSON button is hidden when there
            // is no body.
            addTextLine(l_res_body, if (network.responseBody != null) network.responseBody.toString() else "--", "#333333")
            if (network.responseBody != null) {
                btn_res_body_json.setOnClickListener { DialogView.factory.createFromJson(network.responseBody!!) }
            } else {
                btn_res_body_json.visibility = View.GONE
            }
            // Absent or empty request headers show one "--" line instead of a list of headers.
            if (network.requestHeaders != null && network.requestHeaders!!.length() > 0) {
                // Each header becomes one "key: value" line in JSONObject key order, and a missing
                // value prints as empty.
                val keys: Iterator<String> = network.requestHeaders!!.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    addTextLine(l_req_headers, key + ": " + network.requestHeaders!!.optString(key, ""), "#333333")
                }
            } else {
                addTextLine(l_req_headers, "--", "#333333")
            }
            // Response headers follow the same rule as request headers.
            if (network.responseHeaders != null && network.responseHeaders!!.length() > 0) {
                val keys = network.responseHeaders!!.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    addTextLine(l_res_headers, key + ": " + network.responseHeaders!!.optString(key, ""), "#333333")
                }
            } else {
                addTextLine(l_res_headers, "--", "#333333")
            }
            // The error block appears only when statusCode is -1 and the error message is not
            // empty.
            if (network.statusCode == -1 && network.errorMessage != null && network.errorMessage!!.length > 0) {
                l_error.visibility = View.VISIBLE
                addTextLine(l_error, "ERROR MESSAGE\n\n" + network.errorMessage, "#F53F3F")
            }
        }

        /**
         * Appends a full-width, wrap-height TextView with a 4-pixel bottom margin; color must be a
         * string Color.parseColor accepts, or the call throws.
         */
        fun addTextLine(parent: LinearLayout, text: String, color: String?) {
            val textView = TextView(parent.context)
            textView.setTextColor(Color.parseColor(color))
            textView.textSize = 14f
            textView.text = text
            val lp = ViewGroup.MarginLayoutParams(-1, -2)
            lp.bottomMargin = 4
            textView.layoutParams = lp
            textView.setOnLongClickListener(CopyLongClickListener(textView, text))
            parent.addView(textView)
        }

        /**
         * Returns true so that the long press is consumed and no click handling follows it.
         */
        class CopyLongClickListener(private val tv: TextView, private val text: String) : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                ClassUtils.copyToClipboard(tv.context, text, "内容已复制")
                return true
            }
        }
    }
}
