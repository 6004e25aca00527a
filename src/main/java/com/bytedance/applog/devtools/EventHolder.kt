/*
 * Receives raw event JSON and upload results and forwards them to the shared EventListViewModel.
 * handleEvent drops the devtools' own traffic, strips the internal $$ keys and adds a
 * DevToolsEvent; updateUploadStatus gathers local ids from either of two fields and marks them
 * with the reported status.
 */
package com.bytedance.applog.devtools

import org.json.JSONObject

object EventHolder {
  val interceptor = EventInterceptor()

  class EventInterceptor() {

    // Marks the listed local ids with the upload status, then records eventKey in uploadResults as
    // "S:" or "F:", never both.
    fun updateUploadStatus(eventKey: String, json: JSONObject) {
      // Any status other than "success", including a missing one, is handled as a failure below.
      val uploadStatus = json.optString("\$\$UPLOAD_STATUS")
      val eventLocalIds = HashSet<String>()
      // The id array field is read only when the local ids field yields nothing.
      json.has("\$\$EVENT_LOCAL_IDS")
        .notFalse {
          json.opt("\$\$EVENT_LOCAL_IDS")?.also { res ->
            @Suppress("UNCHECKED_CAST")
            eventLocalIds.addAll(res as Iterable<String>)
          }
        }?: json.has("\$\$EVENT_LOCAL_ID_ARRAY")
        .notFalse {
          json.optJSONArray("\$\$EVENT_LOCAL_ID_ARRAY")
            ?.also { res ->
              res.length()
                .andDo { c ->
                  for (i in 0 until c) {
                    eventLocalIds.add(res.optString(i))
                  }
                }
            }
        }

      eventLocalIds.isNotEmpty()
        .notFalse {
          EventListViewModel.instanceHolder.getInstance()
            .also { it.updateUploadStatus(eventLocalIds, uploadStatus) }
            .takeIf { eventKey.length > 0 }
            ?.also {
              // uploadResults changes only for a non-empty eventKey; the event statuses above are
              // updated either way.
              it.updateOptions(it.uploadResults) { list ->
                val successKey = "S:$eventKey"
                val failureKey = "F:$eventKey"

                // Example: status "success" with key "k" removes "F:k" and adds "S:k" once.
                if (uploadStatus == "success") {
                  list.remove(failureKey)
                  if (!list.contains(successKey)) {
                    list.add(successKey)
                  }
                } else {
                  list.remove(successKey)
                  if (!list.contains(failureKey)) {
                    list.add(failureKey)
                  }
                }
                true
              }
            }
        }
    }

    fun handleEvent(json: JSONObject, progress: EventStatus): String? {
      val eventAppId = json.optString("\$\$APP_ID")
      // Events of the devtools' own instance are not listed
      if (eventAppId == ClassUtils.getDevToolsAppId()) {
        return null
      }

      val eventName = json.optString("event")
      // Also drops the devtools' own events, such as the search event that EventKeywordTextWatcher
      // logs.
      if (eventName.startsWith("devtools_")) {
        return null
      }

      val type = json.optString("\$\$EVENT_TYPE")
      val localId = json.optString("\$\$EVENT_LOCAL_ID")
      // Without a type nothing is listed, but the app id is still returned.
      if (type.isNotEmpty()) {
        // The internal keys are removed before the JSON is stored in the event.
        json.remove("\$\$EVENT_TYPE")
        json.remove("\$\$EVENT_LOCAL_ID")
        json.remove("\$\$APP_ID")

        EventListViewModel.instanceHolder.getInstance().addOrUpdateEvent(
            DevToolsEvent(
                eventAppId,
                type,
                localId,
                json,
                progress,
                0
            )
        )
      }

      return eventAppId
    }
  }
}
