package com.bytedance.applog.devtools

/**
 * Gives a section's copy button the JSON shown in it.
 */
class JsonClickListener(private val json: Any) : CopyTextSource {
    override fun copyText(): String {
        // Converted on each copy, so a JSON object changed since construction copies its current
        // content.
        return json.toString()
    }
}
