/*
 * Binds the devtools event list: each DevToolsEvent in items becomes one row with its display
 * name, event name, split timestamp, progress status, type, metadata status and an optional
 * warning tag. onBindViewHolder first resets what a recycled row may still carry, then applies the
 * progress branch, then lets the warning check override the alias color and icon. A row tap opens
 * DialogView for the event and the copy button copies its JSON, each also reporting a tracking
 * event through DevToolsAppLog; a long press copies without reporting.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.ui.component.IconTextView
import com.bytedance.applog.devtools.ui.component.WarningTag
import org.json.JSONObject
import java.util.Date

/**
 * Only one view type exists, so every holder created is an EventViewHolder, which the cast in
 * onBindViewHolder relies on.
 */
class EventListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class EventViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Exposes itemView so bind code can reach the row's context and attach row-wide click
         * listeners.
         */
        fun getItemRoot(): View = itemView

        val aliasText: TextView = view.findViewById(R.id.alias)
        val timeText: TextView = view.findViewById(R.id.time)
        val timeMillisText: TextView = view.findViewById(R.id.time_mills)
        val eventStatusText: IconTextView = view.findViewById(R.id.event_status)
        val eventTypeText: IconTextView = view.findViewById(R.id.event_type)
        val eventManagementText: IconTextView = view.findViewById(R.id.event_management)
        val nameText: TextView = view.findViewById(R.id.name)
        val statusIcon: ImageView = view.findViewById(R.id.status_icon)
        val warningTag: WarningTag = view.findViewById(R.id.event_warning_tag)
        val copyButton: ImageView = view.findViewById(R.id.copy_btn)
    }

    /**
     * Read by index at bind and click time; assigning a new list does not by itself refresh the
     * RecyclerView.
     */
    var items: List<DevToolsEvent> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_event_item, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as EventViewHolder
        val event = items[position]
        viewHolder.aliasText.text = event.getDisplayName()
        viewHolder.nameText.text = event.eventName ?: ""
        // Reset the warning tag, alias color and time texts first, because a recycled holder keeps
        // the previous row's values and later steps set them only conditionally.
        viewHolder.warningTag.visibility = View.GONE
        viewHolder.warningTag.setText("")
        viewHolder.aliasText.setTextColor(Color.parseColor("#1D2129"))
        viewHolder.timeText.text = ""
        viewHolder.timeMillisText.text = ""
        // A timestamp of zero or below shows no time; otherwise the formatted text is split at its
        // first dot, e.g. "12:30:45.123" puts "12:30:45" in timeText and "123" in timeMillisText.
        val timeText = if (event.timestamp <= 0L) "--" else event.timeFormat.get()?.format(Date(event.timestamp))
        if (timeText != null && timeText != "--") {
            val decimalPointIndex = timeText.indexOf(".")
            viewHolder.timeText.text = timeText.substring(0, decimalPointIndex)
            viewHolder.timeMillisText.text = timeText.substring(decimalPointIndex + 1)
        }
        // Default icon, replaced below for the cached, packed, uploaded and failed states;
        // created, collected and any other state keep it.
        viewHolder.statusIcon.setImageResource(R.drawable.event_status_icon)
        when (event.progress) {
            EventStatus.PENDING_CREATE -> viewHolder.eventStatusText.setText("已创建")
            EventStatus.COLLECTED -> viewHolder.eventStatusText.setText("已采集")
            EventStatus.PENDING_UPLOAD -> {
                viewHolder.eventStatusText.setText("已缓存")
                viewHolder.statusIcon.setImageResource(R.drawable.event_db_icon)
            }
            EventStatus.PENDING_POST -> {
                viewHolder.eventStatusText.setText("已打包")
                viewHolder.statusIcon.setImageResource(R.drawable.event_db_icon)
            }
            EventStatus.UPLOADED -> {
                viewHolder.eventStatusText.setText("已上报")
                viewHolder.aliasText.setTextColor(Color.parseColor("#00B42A"))
                viewHolder.statusIcon.setImageResource(R.drawable.event_success_icon)
            }
            EventStatus.UPLOAD_FAILED -> {
                viewHolder.eventStatusText.setText("上报失败")
                viewHolder.aliasText.setTextColor(Color.parseColor("#F53F3F"))
                viewHolder.statusIcon.setImageResource(R.drawable.event_db_icon)
            }
            else -> viewHolder.eventStatusText.setText("--")
        }
        // Maps the raw type string to its label; any other value shows "--".
        when (event.type) {
            "EVENT_V1" -> viewHolder.eventTypeText.setText("V1")
            "EVENT_V3" -> viewHolder.eventTypeText.setText("V3")
            "PROFILE" -> viewHolder.eventTypeText.setText("用户属性")
            "LAUNCH" -> viewHolder.eventTypeText.setText("LAUNCH")
            "TERMINATE" -> viewHolder.eventTypeText.setText("TERMINATE")
            "LOG_DATA" -> viewHolder.eventTypeText.setText("MISC")
            "TRACE" -> viewHolder.eventTypeText.setText("埋点监控")
            else -> viewHolder.eventTypeText.setText("--")
        }
        // A null metaStatus has its own label, distinct from the fallback used for any value
        // outside 0 to 4.
        when (event.metaStatus) {
            3 -> viewHolder.eventManagementText.setText("待上线")
            4 -> viewHolder.eventManagementText.setText("已删除")
            2 -> viewHolder.eventManagementText.setText("未验收")
            null -> viewHolder.eventManagementText.setText("未录入")
            0 -> viewHolder.eventManagementText.setText("已禁用")
            1 -> viewHolder.eventManagementText.setText("状态正常")
            else -> viewHolder.eventManagementText.setText("未知状态")
        }
        // Runs after the progress branch so that, for events not yet uploaded, the warning color
        // and icon replace those the status chose; uploaded events keep their status look and only
        // gain the tag.
        if (event.warningCount > 0) {
            viewHolder.warningTag.visibility = View.VISIBLE
            viewHolder.warningTag.setText("${event.warningCount}项异常")
            if (event.progress != EventStatus.UPLOADED) {
                viewHolder.aliasText.setTextColor(Color.parseColor("#FF7D00"))
                viewHolder.statusIcon.setImageResource(R.drawable.event_warning_icon)
            }
        }
        // Copies the event's full JSON and reports the copy with the event name.
        viewHolder.copyButton.setOnClickListener {
            viewHolder.getItemRoot().context.apply {
                ClassUtils.copyToClipboard(this, event.json.toString(), "已复制JSON内容")
                val eventParams = JSONObject().apply {
                    put("event_name", event.eventName)
                }
                DevToolsAppLog.trackEvent("devtools_copy_event", eventParams)
            }
        }
        viewHolder.getItemRoot().setOnClickListener {
            val e = items[position]

            // The dialog's app id falls back from the event's own id to the currently selected app
            // id, then to an empty string.
            DialogView.factory.show(e.getAppId() ?: AppInfoRegistry.currentAppIdLiveData.value ?: "", e)
            val eventParams = JSONObject().apply {
                put("event", e.eventName)
                put("alias", e.getDisplayName())
            }
            DevToolsAppLog.trackEvent("devtools_click_event", eventParams)
        }
        // Same copy as the copy button but without a tracking event; returning true consumes the
        // long press so no click follows it.
        viewHolder.getItemRoot().setOnLongClickListener {
            viewHolder.getItemRoot().context.apply {
                ClassUtils.copyToClipboard(this, event.json.toString(), "已复制JSON内容")
            }
            true
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
