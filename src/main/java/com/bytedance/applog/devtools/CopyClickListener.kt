package com.bytedance.applog.devtools

import android.content.Context
import android.view.View

/**
 * Copies a fixed text and names what was copied in the toast.
 */
class CopyClickListener(
    private val context: Context,
    private val text: String,
    private val label: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The text is fixed at construction, not read from the clicked view.
        ClassUtils.copyToClipboard(context, text, "${label}已复制")
    }
}
