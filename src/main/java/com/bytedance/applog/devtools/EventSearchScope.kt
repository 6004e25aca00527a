package com.bytedance.applog.devtools

/**
 * Search scope of the event keyword: the whole event JSON, or the event name only.
 */
enum class EventSearchScope {
    ALL,
    NAME
}
