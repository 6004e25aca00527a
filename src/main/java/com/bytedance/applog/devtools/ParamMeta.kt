package com.bytedance.applog.devtools

/**
 * One parameter of an event's metadata (see EventMeta): its value type as the metadata names
 * it, e.g. "string", "int" or "boolean". name is a plain constructor parameter and is not stored.
 */
class ParamMeta(
    name: String,
    var type: String?
)
