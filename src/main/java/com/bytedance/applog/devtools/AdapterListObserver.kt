/*
 * Pushes each new RequestTask list from the observed LiveData into the network list adapter and
 * redraws every row.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

class AdapterListObserver constructor(private val adapter: NetworkListAdapter) :
    Observer<List<RequestTask>> {

    override fun onChanged(data: List<RequestTask>) {
        adapter.items = data
        adapter.notifyDataSetChanged()
    }

}
