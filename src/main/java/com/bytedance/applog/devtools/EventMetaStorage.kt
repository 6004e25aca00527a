/*
 * Caches an app's event metadata JSON and its save time in private shared preferences, under keys
 * ending in the app ID, e.g. event_meta@1234. Without an app context, nothing is saved.
 */
package com.bytedance.applog.devtools

import android.content.SharedPreferences

import com.bytedance.applog.devtools.provider.AppLifeCycleProvider

import org.json.JSONArray

internal object EventMetaStorage {

    val preferences: SharedPreferences?
        get() = AppLifeCycleProvider.appContext?.getSharedPreferences("devtools_event_meta", 0)

    fun saveEventMeta(appId: String, data: JSONArray) {
        preferences?.edit()
            ?.putString("event_meta@$appId", data.toString())
            ?.putLong("event_meta_ts@$appId", System.currentTimeMillis())
            ?.apply()
    }
}
