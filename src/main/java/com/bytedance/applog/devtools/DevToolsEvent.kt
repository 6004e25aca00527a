/*
 * Wraps one captured log record: the constructor takes the event name from a type-dependent field
 * and the timestamp from the first usable time field, then counts warnings against the app's event
 * metadata. getDisplayName and refreshCounts both consult the EventMetaValidator for the app id,
 * so both skip metadata when the app id is null or empty.
 */
package com.bytedance.applog.devtools

import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class DevToolsEvent(
    private var appId: String?,
    val type: String,
    val localId: String,
    var json: JSONObject,
    var progress: EventStatus,
    warningCount: Int
) {
  var eventName: String?
  val timestamp: Long
  var warningCount: Int
  var metaStatus: Int? = null
  fun getDisplayName(): String {
    // A non-empty metadata name wins; then known event names, then the type, and the raw name
    // comes last.
    val eventName = eventName ?: return "无事件名"
    getAppId()?.also { appId ->
      EventMetaValidator.getInstance(appId)
        .let { validator -> validator.events[eventName]?.name?.nullIfNullStr() }
        ?.also { metaName -> if (metaName.isNotEmpty()) return metaName }
    }

    // Matching ignores case, so "launch" gets the launch label.
    when (eventName.uppercase()) {
      "LAUNCH" -> {
        return json.optBoolean("is_background") then "应用启动（后台）" ?: "应用启动（前台）"
      }
      "TERMINATE" -> return "应用退出"
      "BAV2B_PAGE" -> {
        // A positive duration gives the exit label; missing params or a zero duration give the
        // entry label.
        return json.optJSONObject("params")
          ?.optInt("duration")
          ?.let { d -> (d > 0) then "页面退出" ?: "页面进入" } ?: "页面进入"
      }
      "BAV2B_CLICK" -> {
        return "点击事件"
      }
    }
    // Type is checked only after the names, so a PROFILE event named LAUNCH shows the launch
    // label.
    if (type == "PROFILE") {
      return "用户属性"
    }
    if (type == "TRACE") {
      return "AppLog监控埋点"
    }
    return eventName
  }

  fun getAppId(): String? {
    return appId?.takeIf { s -> s.isNotEmpty() }
  }

  fun setAppId(appId: String?) {
    this.appId = appId
  }

  val timeFormat = ShortTimeFormatHolder()

  /**
   * Each thread gets its own SimpleDateFormat, created on its first get.
   */
  class ShortTimeFormatHolder : ThreadLocal<SimpleDateFormat>() {
    public override fun initialValue(): SimpleDateFormat {
      return SimpleDateFormat("HH:mm:ss.SSS")
    }
  }

  /**
   * Recounts from zero: one for a flagged event name plus one per flagged param, and reloads
   * metaStatus from metadata.
   */
  fun refreshCounts() {
    // With no app id or event name, both counts keep their earlier values.
    val appId = getAppId() ?: return
    val eventName = eventName ?: return

    var newWarningCount = 0
    EventMetaValidator.getInstance(appId).also { validator ->
      newWarningCount += validator.checkEventName(eventName).nullIfEmpty()?.let { 1 } ?: 0
      json.optJSONObject("params")?.also { params ->
        params.keys()?.forEach { key ->
          validator.checkPropertyValue(eventName, key, params.get(key))
            ?.nullIfEmpty()
            ?.also { newWarningCount++ }
        }
      }

      // Example: a flagged name plus two flagged params out of three gives 3.
      warningCount = newWarningCount
      metaStatus = validator.events[eventName]?.status
    }
  }

  init {
    // optString gives an empty string for a missing key; an unknown type such as "X" with no
    // "event" field is named "X".
    eventName = when (type) {
      "LOG_DATA" -> json.optString("log_type")
      "TRACE" -> json.optString("event")
      "PROFILE" -> json.optString("event")
      "EVENT_V3" -> json.optString("event")
      "EVENT_V1" -> json.optString("tag")
      else -> json.optString("event", type)
    }

    // Falls back to the "datetime" field, then to the current time
    timestamp = json.optLong("local_time_ms", json.optLong("timestamp", 0)).takeIf { t -> t != 0L }
      ?: (json.has("datetime")
        .notFalse {
          try {
            // Parsed in the default time zone; a null parse result gives 0, which falls through to
            // the current time.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.optString("datetime"))?.time ?: 0L
          } catch (e: Throwable) {
            System.currentTimeMillis()
          }
        } ?: System.currentTimeMillis())
      .takeIf { t -> t != 0L }
      ?: System.currentTimeMillis()

    this.warningCount = warningCount
    // Runs last, so with an appId and event name the counted value replaces the constructor's
    // warningCount.
    refreshCounts()
  }
}
