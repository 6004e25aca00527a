package com.bytedance.applog.devtools

/**
 * Gives ExpandableCard the text its copy button puts on the clipboard; null or empty copies
 * nothing.
 */
interface CopyTextSource {
    /**
     * JsonClickListener returns json.toString() and never null.
     */
    fun copyText(): String?
}
