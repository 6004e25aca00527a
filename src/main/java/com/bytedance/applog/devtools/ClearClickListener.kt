package com.bytedance.applog.devtools

import android.view.View

/**
 * Removes every captured request from the network list.
 */
object ClearClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        NetworkInfoStore.getInstance().apply {
            networks.clear()
            // Clears first, then refreshes, so the list redraws from the emptied store.
            refreshList()
        }
    }
}
