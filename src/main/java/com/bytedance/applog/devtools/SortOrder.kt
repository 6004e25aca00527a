package com.bytedance.applog.devtools

/**
 * Sort direction of the event, log and network lists, by time.
 */
enum class SortOrder {
    /**
     * ASC lists the oldest item first, DESC the newest.
     */
    ASC,
    DESC
}
