package com.bytedance.applog.devtools

/**
 * One event of the fetched metadata: its display name, its status (0 disabled, 1 normal, 2 not
 * accepted, 3 pending, 4 deleted) and its parameters. key is a plain constructor parameter and is
 * not stored.
 */
class EventMeta(
    key: String?,
    var name: String?,
    var status: Int,
    var params: Map<String, ParamMeta>
)
