/*
 * Lists LogInfo entries in a RecyclerView, coloring each level label by severity, and opens a
 * detail dialog when a row is tapped. The tap handler shows the entry's text with its stack trace
 * added if missing, and offers a copy button. When the text contains a parseable JSON object, it
 * also offers a JSON view. Every tap is reported to the devtools analytics instance. logs is a
 * plain var, so assigning it does not by itself notify the RecyclerView.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.log.LogInfo
import org.json.JSONObject

class LogAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by getItemCount, by binding, and by each row's click handler at click time.
     */
    var logs : List<LogInfo> = mutableListOf()

    class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var rootView = itemView
        var messageView = itemView.findViewById<TextView>(R.id.message)
        var timeView = itemView.findViewById<TextView>(R.id.time)
        var levelView = itemView.findViewById<TextView>(R.id.level)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_log_item, parent, false)
        return LogViewHolder(view)
    }

    override fun getItemCount(): Int {
        return logs.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as LogViewHolder
        val logInfo = logs[position]
        itemHolder.messageView.text = logInfo.message
        itemHolder.timeView.text = logInfo.timeString
        itemHolder.levelView.text = logInfo.levelString
        // Level color, from 1 (lowest) to 5 (highest)
        when (logInfo.level) {
            // Levels outside 1..5 match no branch and keep whatever color the recycled view last
            // had.
            1 -> {
                itemHolder.levelView.setTextColor(Color.parseColor("#4E5969"))
            }

            2 -> {
                itemHolder.levelView.setTextColor(Color.parseColor("#009A29"))

            }

            3 -> {
                itemHolder.levelView.setTextColor(Color.parseColor("#FF7D00"))
            }

            4 -> {
                itemHolder.levelView.setTextColor(Color.parseColor("#CB2634"))
            }

            5 -> {
                itemHolder.levelView.setTextColor(Color.parseColor("#F76560"))
            }
        }

        // A new listener is set on every bind, replacing the one from the row's previous item, and
        // it captures the bound position.
        itemHolder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val message = logs[position].toString()
                val start = message.indexOf("{")
                val end = message.lastIndexOf("}")
                var json: JSONObject? = null
                // The text between the first "{" and the last "}" is tried as JSON; braces at
                // index 0, a last "}" before the first "{" and parse errors are skipped.
                if (start > 0 && end > start) {
                    // For example, in tag: {"a":1} start is 5 and end is 11, giving {"a":1}.
                    val jsonStr = message.substring(start, end + 1)
                    try {
                        json = JSONObject(jsonStr)
                    } catch (e: Throwable){

                    }
                }

                var msgWithStack = message
                val throwable = logs[position].throwable
                // The stack trace is appended only when the entry has a throwable and its text
                // does not already include one.
                if (throwable != null && !message.contains("stacktrace:")) {
                    msgWithStack = message + "\nstacktrace: " + ClassUtils.stackTraceToString(throwable)
                }
                // Each "] " gets a blank line after it so bracketed prefixes stand apart. The
                // neutral button has text only when JSON was parsed. Copy uses message, without
                // the appended stack trace.
                DialogView.factory.createWithListeners("日志详情", msgWithStack.replace("] ", "] \r\n\r\n"), "复制", "关闭", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Relies on an activity still being registered when the button is tapped.
                        ClassUtils.copyToClipboard(DialogView.factory.getActivityRef()!!.get()!!, message, "日志已复制")
                    }

                }, neutralText = if (json != null) "查看JSON" else null, neutralListener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        json?.let { DialogView.factory.createFromJson(it) }
                    }
                } )

                // The analytics event carries the full log text, not the version with the appended
                // stack trace.
                val clickParams = JSONObject()
                clickParams.put("log", message)
                DevToolsAppLog.trackEvent("devtools_click_log", clickParams)
            }

        })

    }

}
