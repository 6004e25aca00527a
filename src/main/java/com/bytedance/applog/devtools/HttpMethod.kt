package com.bytedance.applog.devtools

/**
 * Method of a captured request; ALL is the network filter's "any method".
 */
enum class HttpMethod {
    /**
     * Only GET and POST are told apart; no other method has a constant.
     */
    ALL,
    GET,
    POST
}
