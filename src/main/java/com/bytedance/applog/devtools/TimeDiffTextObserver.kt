package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

/**
 * Shows the difference between the server's time and the device's time, in milliseconds.
 */
class TimeDiffTextObserver(private val textView: LiveDataInfoView<Long>) : Observer<Long> {
    override fun onChanged(value: Long) {
        // For example, 500 shows "500ms"; a negative value means the server is behind.
        textView.setText("${value}ms")
    }
}
