package com.bytedance.applog.devtools

import android.view.View
import android.widget.Toast
import com.bytedance.applog.devtools.ui.EventFragment

/**
 * A long press on the pull button tells what a tap does.
 */
class PullLongClickListener(private val fragment: EventFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        Toast.makeText(fragment.context, "点击获取元数据", Toast.LENGTH_SHORT).show()
        // True consumes the long press, so it doesn't also count as a tap.
        return true
    }
}
