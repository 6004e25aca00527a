package com.bytedance.applog.devtools

/**
 * A captured request is REQUESTING until its end arrives.
 */
enum class RequestState {
    REQUESTING,
    COMPLETED
}
