/*
 * Redraws every row of the holder fragment's list whenever the observed value changes, whatever
 * the new value is.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.EventFragmentHolder

class EventChangeObserver<T>(val owner: EventFragmentHolder) : Observer<T> {
    override fun onChanged(data: T) {
        owner.fragment.content.adapter?.notifyDataSetChanged()
    }
}
