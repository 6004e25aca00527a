package com.bytedance.applog.devtools

/**
 * key is a plain constructor parameter and is not stored.
 */
class RequestConfig(
    key: String?,
    var name: String?,
    var type: Int,
    var params: Map<String, RequestParam>
)
