/*
 * Keeps captured network requests for the devtools panel in one process-wide store, and publishes
 * a filtered, sorted copy through LiveData. Requests are added when sent and completed later by
 * id. On completion the response is decoded, plainly or with AES using the key and iv from the
 * request headers, and parsed as JSON. For app-log upload URLs, the blocklist is then forwarded to
 * the app's registry state. Every change rebuilds the visible list from the full request list.
 * Filter and sort fields are plain vars, so the visible list changes only when refreshList runs.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class NetworkInfoStore {

    /**
     * Copy-on-write lets refreshList iterate while other threads add requests.
     */
    val networks = CopyOnWriteArrayList<RequestTask>()
    /**
     * Updated with postValue, so observers receive it on the main thread, and only the last of
     * several quick posts may be delivered.
     */
    val networkListData = MutableLiveData<List<RequestTask>>()
    var urlFilter = ""
    var methodFilter = HttpMethod.ALL
    var sortOrder = SortOrder.DESC
    var pathFilter: String = ""
    var appIdFilter: String = ""

    /**
     * Orders requests by timestampMs, oldest first. Descending order is produced by reversing
     * afterwards.
     */
    class NetworkSortComparator: Comparator<RequestTask> {

        override fun compare(o1: RequestTask, o2: RequestTask): Int {
            return compareValues(o1.timestampMs, o2.timestampMs)
        }

    }


    @Synchronized
    fun completeRequest(
        appId: String,
        reqId: String,
        code: Int,
        errMessage: String?,
        bytes: ByteArray?,
        responseHeaders: JSONObject?,
        endTimeMs: Long
    ) {
        // An unknown reqId changes nothing and triggers no refresh.
        val task = networks.firstOrNull { it.id ==  reqId}
        if (task != null) {
            task.statusCode = code
            task.endTimeMs = endTimeMs
            task.responseHeaders = responseHeaders
            task.state = RequestState.COMPLETED
            // A code of -1 marks a failure, and errMessage becomes the error text.
            if (code == -1) {
                task.errorMessage = errMessage ?: "未知错误"
            } else {
                try {
                    // A non-empty errMessage is parsed as the body in preference to bytes.
                    if (errMessage != null && errMessage.isNotEmpty()) {
                        task.responseBody = JSONObject(errMessage)
                    } else if (bytes != null) {
                        val requestHeaders = task.requestHeaders
                        // Decryption is used only when both key and iv are present. A null result
                        // leaves the body unset.
                        if (requestHeaders != null && requestHeaders.has("key") && requestHeaders.has("iv")) {
                            val k = requestHeaders.optString("key")
                            val iv = requestHeaders.optString("iv")
                            val data = ClassUtils.decryptAes(bytes, k, iv)
                            if (data != null) {
                                val char = String(data, Charsets.UTF_8)
                                task.responseBody = JSONObject(char)
                            }
                        } else {
                            val char = String(bytes, Charsets.UTF_8)
                            task.responseBody = JSONObject(char)
                        }
                    }
                } catch (e: Throwable) {
                    // Parse or decode errors are printed. The task still counts as completed, and
                    // the list is refreshed.
                    e.printStackTrace()
                }
            }
            refreshList()
            postBlockList(appId, task)
        }
    }

    /**
     * Acts only for URLs containing the app-log path and a parsed body. It posts an empty object
     * when there is no blocklist or both arrays are empty.
     */
    fun postBlockList(appId: String, task: RequestTask) {
        if (!task.url.contains("/service/2/app_log/")) {
            return
        }
        val resp = task.responseBody
        if (resp != null) {
            val blocked = JSONObject()
            if (resp.has("blocklist")) {
                val blockList = resp.optJSONObject("blocklist")!!
                val v1 = blockList.optJSONArray("v1")
                val v3 = blockList.optJSONArray("v3")
                if (v1 != null && v1.length() > 0) {
                    blocked.put("禁用V1事件", v1)
                }
                if (v3 != null && v3.length() > 0) {
                    blocked.put("禁用V3事件", v3)
                }
            }
            val value = AppInfoRegistry.instance.getState(appId)
            value.blockListLiveData.postValue(blocked)
        }
    }


    /**
     * Returns true when the request should be hidden. Each non-empty filter must match. Path and
     * url are case-insensitive substrings, so "APP_LOG" matches /service/2/app_log/.
     */
    fun isFiltered(network: RequestTask): Boolean {
        if (appIdFilter.isNotEmpty()) {
            if (network.appId != appIdFilter) {
                return true
            }
        }
        if (pathFilter.isNotEmpty()) {
            if (!network.url.contains(pathFilter, ignoreCase = true)) {
                return true
            }
        }
        if (urlFilter.isNotEmpty()) {
            if (!network.url.contains(urlFilter, ignoreCase = true)) {
                return true
            }
        }
        if (methodFilter != HttpMethod.ALL) {
            if (network.method != methodFilter) {
                return true
            }
        }
        return false
    }

    fun refreshList() {
        val results = mutableListOf<RequestTask>()
        networks.forEach {
            if (!isFiltered(it)) {
                results.add(it)
            }
        }
        // Sorts ascending, then reverses for DESC. For example, timestamps 3, 1, 2 become 1, 2, 3
        // and then 3, 2, 1.
        if (results.size > 1) {
            results.sortWith(NetworkSortComparator())
        }
        if (sortOrder == SortOrder.DESC) {
            results.reverse()
        }
        networkListData.postValue(results)
    }

    @Synchronized
    fun addNetwork(net: RequestTask) {
        networks.add(net)
        refreshList()
    }


    companion object {
        /**
         * Created lazily under the companion's lock on the first getInstance call.
         */
        private var instance: NetworkInfoStore? = null

        @Synchronized
        fun getInstance(): NetworkInfoStore {
            if (instance == null) {
                instance = NetworkInfoStore()
            }
            return instance!!
        }
    }

}
