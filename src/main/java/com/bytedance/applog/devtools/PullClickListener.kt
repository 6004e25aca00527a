/*
 * Fetches event metadata for the current app on a click. It first checks that credentials exist,
 * then shows a progress dialog and runs the fetch on a new thread. The worker saves and publishes
 * non-empty results, shows a toast with the outcome through the last resumed activity, and
 * dismisses the dialog.
 */
package com.bytedance.applog.devtools

import android.app.ProgressDialog
import android.view.View
import android.widget.Toast
import com.bytedance.applog.devtools.ui.EventFragment
import org.json.JSONArray

class PullClickListener(private val fragment: EventFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With no current app id selected the click does nothing.
        val appId = AppInfoRegistry.currentAppIdLiveData.value ?: return

        // Credentials are stored by AppLogDevTools.setOpenApiAuthKey; without them the user is
        // told to set AK&SK and no fetch starts.
        if (!AccountConfig.apps.containsKey(appId)) {
            Toast.makeText(fragment.context, "获取元数据前请先设置AK&SK", Toast.LENGTH_LONG).show()
            return
        }
        val dialog = ProgressDialog(fragment.context)
        dialog.setMessage("正在获取元数据...")
        dialog.show()
        // A new thread is started per click, so repeated clicks run fetches in parallel.
        Thread(MetaDataFetchTask(appId, dialog, this)).start()
    }

    class MetaDataFetchTask(
        private val appId: String,
        private val dialog: ProgressDialog,
        private val listener: PullClickListener
    )
        : Runnable {
        override fun run() {
            var eventMeta: JSONArray = AccountConfig.instance.fetchAppMeta(appId, true)
            if (eventMeta.length() > 0) {
                // Only non-empty results are stored; an empty fetch leaves earlier saved metadata
                // untouched.
                EventMetaStorage.saveEventMeta(appId, eventMeta)
            } else {
                eventMeta = JSONArray()
            }
            if (eventMeta.length() > 0) {
                // postValue is used because this runs off the main thread.
                AppInfoRegistry.instance.getState(appId).metaDataLiveData.postValue(eventMeta)
                // Toasts go through the activity recorded on resume; if none is resumed the
                // message is skipped.
                DialogView.activityRef?.get()?.runOnUiThread {
                    Toast.makeText(listener.fragment.context, "元数据已刷新", Toast.LENGTH_SHORT).show()
                }
            } else {
                DialogView.activityRef?.get()?.runOnUiThread {
                    Toast.makeText(
                        listener.fragment.context, "未获取到任何元数据", Toast.LENGTH_SHORT
                    ).show()
                }
            }
            dialog.dismiss()
        }
    }

}
