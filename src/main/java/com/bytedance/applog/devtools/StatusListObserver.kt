/*
 * For each new task list, finds this appId's requests whose URL path equals a value of
 * pathToLabel, writes a status text under that entry's key in statusMap, and shows the map on the
 * fragment.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment
import java.net.URL

class StatusListObserver(
  val fragment: StatusFragment,
  val appId: String,
  val pathToLabel: Map<String, String>,
  val statusMap: MutableMap<String, String>
) : Observer<List<RequestTask>> {
  override fun onChanged(tasks: List<RequestTask>) {
    val checkedPaths = ArrayList<String>()
    tasks.forEach { task ->
      if (task.appId == appId) {
        URL(task.url).also { url ->
          if (!checkedPaths.contains(url.path)) {
            pathToLabel.entries.forEach { entry ->
              if (url.path == entry.value) {
                if (task.endTimeMs > 0) {
                  // A status from 200 to 299 counts as normal.
                  if (200 <= task.statusCode && 299 >= task.statusCode) {
                    statusMap[entry.key] = "正常"
                  } else {
                    // Example: status 404 with no message gives "E:404, " followed by the fallback
                    // text.
                    statusMap[entry.key] = "E:${task.statusCode}, ${task.errorMessage ?: "未知异常"}"
                  }
                  checkedPaths.add(url.path)
                } else {
                  statusMap[entry.key] = "L:等待请求返回..."
                }
              }
            }
          }
        }
      }
    }

    // statusMap is not cleared here, so keys unmatched this time keep their older statuses.
    fragment.checkRemoteItem.showStatus(statusMap)
  }
}
