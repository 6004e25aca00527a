/*
 * Dialog binder that, when shown, binds the app id and event to an EventJsonView and wires its
 * close control to dismiss the dialog.
 */
package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.devtools.ui.component.EventJsonView

class EventJsonPanel constructor(val appId: String, val callback: DevToolsEvent?) : DialogBinder(R.layout.event_jsonview) {
    override fun onShow(dialog: DialogView, view: View) {
        if (view is EventJsonView) {
            // With a null event, or a root of another type, the view is left unbound and gets no
            // close listener.
            if (callback != null) {
                view.bindEvent(appId, callback)
                view.setCloseOnClickListener(DismissClickListener(dialog))
            }
        }
    }
}
