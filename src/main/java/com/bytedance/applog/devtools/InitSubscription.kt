/*
 * Handles an init payload from EventBus. It registers the app id with its channel, marks it as
 * initialising, stores any config object, then loads event metadata on a new thread. The loader
 * uses cached metadata from EventMetaStorage when it is recent, and otherwise fetches it and
 * caches non-empty results. It then posts the metadata to the app's metaDataLiveData, which
 * EventMetaObserver instances attached by the panel consume.
 */
package com.bytedance.applog.devtools

import android.content.SharedPreferences
import android.util.Log
import com.bytedance.applog.log.EventBus
import org.json.JSONArray
import org.json.JSONObject

object InitSubscription : EventBus.Subscription {
    override fun sub(obj: Any?) {
        if (obj is JSONObject) {
            if (!isInvalid(obj)) {
                val appId: String = ClassUtils.getAppIdFrom(obj)
                AppInfoRegistry.instance.register(
                    appId, obj.optString("channel", "--")
                )
                AppInfoRegistry.instance.getState(appId).initStatusLiveData.postValue("正在初始化...")
                val ai: AppInfoRegistry = AppInfoRegistry.instance.getState(appId)
                val c = obj.optJSONObject("config")
                if (c != null) {
                    ai.info = c
                    ai.configLiveData.postValue(c)
                }
                // Each accepted payload starts its own thread.
                Thread(EventMetaLoader(appId)).start()
            }
        }
    }

    class EventMetaLoader constructor(private val appId: String) : Runnable {
        override fun run() {
            var jsonArray: JSONArray? = null
            if (EventMetaStorage.preferences != null) {
                val pref: SharedPreferences? = EventMetaStorage.preferences
                if (pref != null) {
                    // A missing timestamp reads as -1, so the time difference exceeds the window
                    // and the remote fetch is used instead of the cache.
                    val ts: Long = pref.getLong("event_meta_ts@$appId", -1)
                    // locally cached meta is reused for up to six hours
                    if (System.currentTimeMillis() - ts <= 21600000) {
                        val data: String? = pref.getString("event_meta@$appId", "")
                        if (data != null && data.length > 0) {
                            try {
                                // Unparsable cached data is logged and treated as missing, which
                                // leads to the fetch below.
                                jsonArray = JSONArray(data)
                            } catch (e: Throwable) {
                                Log.e("getLocalEventMeta", "error", e)
                            }
                        }
                    }
                }
            }
            if (jsonArray == null) {
                // The fetch runs on this worker thread. Only non-empty results are written back to
                // the cache.
                jsonArray = AccountConfig.instance.fetchAppMeta(appId, false)
                if (jsonArray!!.length() > 0) {
                    EventMetaStorage.saveEventMeta(appId, jsonArray)
                } else {
                    jsonArray = JSONArray()
                }
            }
            // Empty results post nothing, so observers keep any earlier value. postValue is used
            // because this runs off the main thread.
            if (jsonArray!!.length() > 0) {
                AppInfoRegistry.instance.getState(appId).metaDataLiveData.postValue(jsonArray)
            }
        }
    }
}
