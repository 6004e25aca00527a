/*
 * Checks tracked event names and property values against per-app metadata held in events. A check
 * returns null for SDK-reserved names, an empty string when nothing is flagged, and otherwise a
 * message starting with W: or T:. One validator exists per app ID, created on demand by
 * getInstance. While events is empty, messages about new events carry a note that no metadata was
 * fetched.
 */
package com.bytedance.applog.devtools

import java.util.concurrent.ConcurrentHashMap

internal class EventMetaValidator(val appId: String) {

    val events: MutableMap<String, EventMeta> = mutableMapOf()

    /**
     * For example, with no metadata, "a" fails the pattern because names need 2 to 256 characters,
     * and "my__event" gets the reserved-rule warning.
     */
    fun checkEventName(key: String): String? {
        val upperKey = key.uppercase()
        if (reservedEvents.contains(upperKey)) return null

        if (!events.containsKey(key)) {
            val sb = StringBuilder()
            // 事件名：以字母或数字开头，其后为1到255个字母、数字、下划线、空格、点或连字符。
            val pattern = Regex("^[a-zA-Z0-9][a-z0-9A-Z_ .-]{1,255}$")
            if (!pattern.matches(key)) {
                sb.append("W:新增事件").append(getEmptyMetaHint()).append("，且事件名不合法")
            } else if (key.contains("$") || key.contains("__")) {
                sb.append("W:新增事件").append(getEmptyMetaHint()).append("，且事件名与系统预留事件名规则冲突")
            } else {
                sb.append("T:新增事件").append(getEmptyMetaHint())
            }
            return sb.toString()
        } else {
            // A known event with status 0 is reported as disabled, and any other status falls
            // through to the empty result.
            val eventInfo = events[key]
            if (eventInfo?.status == 0) {
                return "W:事件已被禁用"
            }
        }
        return ""
    }

    fun checkPropertyValue(event: String, key: String, value: Any?): String? {
        if (reservedEvents.contains(event.uppercase())) return null

        if (reservedProperties.contains(key)) return null

        val eventInfo = events[event]
        // Properties of events missing from the metadata are not checked.
        if (eventInfo == null) return ""

        if (!eventInfo.params.containsKey(key)) {
            // 属性名：以字母或数字开头，其后为1到255个字母、数字、下划线、空格、点或连字符。
            val pattern = Regex("^[a-zA-Z0-9][a-z0-9A-Z_ .-]{1,255}$")
            return if (!pattern.matches(key)) {
                "W:新增属性，但属性名不合法"
            } else if (key.contains("$") || key.contains("__")) {
                "W:新增属性，但属性名与系统预留属性名规则冲突"
            } else {
                "T:新增属性"
            }
        }

        val property = eventInfo.params[key]
        if (property != null) {
            // Types are compared ignoring case, and a null or unlisted type skips the value
            // checks.
            when (property.type?.uppercase()) {
                "BOOLEAN" -> {
                    val booleanValues = listOf("true", "false")
                    // A null value becomes "null" and fails, "TRUE" or a Boolean true passes, and
                    // 1 is flagged.
                    if (value.toString().lowercase() !in booleanValues) {
                        return "W:属性名类型错误:Boolean"
                    }
                }
                "INT" -> {
                    // Int 类型的结果暂不参与校验
                    value is Int
                }
                "STRING" -> {
                    // Any value that is not a String, e.g. 123, is flagged.
                    if (value !is String) return "W:属性名类型错误:String，上报后会被强制转换"
                }
            }
        }
        return ""
    }

    fun getEmptyMetaHint(): String {
        if (events.isEmpty()) {
            return "（未获取到元数据）"
        }
        return ""
    }

    /**
     * Empty for events without metadata.
     */
    fun getPropertyNames(event: String): List<String> {
        return events[event]?.params?.keys?.toList() ?: emptyList()
    }

    companion object {
        /**
         * Names of the SDK's own events (upper case) and parameters, which are not checked against
         * the metadata.
         */
        val reservedEvents: Set<String> = EventGroups.presetEvents.map { it.uppercase() }.toSet()
        val reservedProperties: Set<String> = setOf("duration")

        private val instances : MutableMap<String, EventMetaValidator> = ConcurrentHashMap()

        /**
         * Double-checked creation of one validator per app ID. The first containsKey check is made
         * on the concurrent map without holding the lock.
         */
        fun getInstance(appId: String): EventMetaValidator {
            if (!instances.containsKey(appId)) {
                synchronized(instances) {
                    if (!instances.containsKey(appId)) {
                        instances[appId] = EventMetaValidator(appId)
                    }
                }
            }
            return instances[appId]!!
        }
    }
}
