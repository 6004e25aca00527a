/*
 * Mirrors each string emitted by the observed LiveData into the given LiveDataInfoView as text.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

class DialogTextObserver constructor(private val textView: LiveDataInfoView<String>) : Observer<String> {

    override fun onChanged(obj: String) {
        textView.setText(obj)
    }

}
