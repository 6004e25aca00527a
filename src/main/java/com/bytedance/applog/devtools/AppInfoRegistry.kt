/*
 * Holds per-app-id LiveData for the devtools screens: identifiers, headers, config, session,
 * stats, settings, metadata and events. The companion keeps a map from app id to registry, and
 * RepositoryAccessor is the way in: register binds an id and channel, getState creates registries
 * on demand, and the selected app is published through currentAppIdLiveData. Values are set with
 * postValue, so observers receive them later on the main thread.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import org.json.JSONArray
import org.json.JSONObject

class AppInfoRegistry {

    val appIdLiveData = MutableLiveData<String>()
    val channelLiveData = MutableLiveData<String>()
    val ssidLiveData = MutableLiveData<String>()
    val uuidLiveData = MutableLiveData<String>()
    val uuidTypeLiveData = MutableLiveData<String>()
    val didLiveData = MutableLiveData<String>()
    val bdDidLiveData = MutableLiveData<String>()
    val installIdLiveData = MutableLiveData<String>()
    /**
     * Posted from the initializer, so the initial status text arrives asynchronously and value
     * reads null until the main thread handles it.
     */
    val initStatusLiveData = MutableLiveData<String>().apply { postValue("未初始化") }

    val headerLiveData = MutableLiveData<JSONObject>()
    val configLiveData = MutableLiveData<JSONObject>()

    /**
     * A plain object, not LiveData; SwitchStatusObserver reads it directly when building the
     * status view.
     */
    var info = JSONObject()

    var sessionInfoLiveData = MutableLiveData<JSONObject>()

    var statsLiveData = MutableLiveData<JSONObject>()

    var settingsLiveData = MutableLiveData<JSONObject>()

    /**
     * The remote settings merged so far, a plain field like info; settingsLiveData gets it posted.
     */
    var settings = JSONObject()

    val abConfig = MutableLiveData<JSONObject>()

    /** Server time minus local time, in milliseconds. */
    val serverDiff = MutableLiveData<Long>()

    val blockListLiveData = MutableLiveData<JSONObject>()

    var metaDataLiveData = MutableLiveData<JSONArray>()
    var eventNamesLiveData = MutableLiveData<JSONArray>()

    val eventsLiveData = MutableLiveData<JSONArray>()

    val debugLiveData = MutableLiveData<JSONObject>()

    companion object {
        val instance = RepositoryAccessor()

        // Shared by every accessor call; register, setCurrentAppId and getState are synchronized
        // on the accessor instance.
        private var instances = mutableMapOf<String, AppInfoRegistry>()
        var currentAppIdLiveData = MutableLiveData<String>()
        var appIdsLiveData = MutableLiveData<List<String>>()
    }

    class RepositoryAccessor {

        @Synchronized
        fun register(id: String, channel: String) {
            var shouldSetCurrentId = false
            // A registry created earlier under the "--" key is moved to the real id, so data
            // gathered before registration is kept.
            if (instances.containsKey("--")) {
                instances[id] = instances["--"]!!
                instances.remove("--")
            } else if (!instances.containsKey(id)) {
                // Only the first id ever registered becomes current automatically; later ids are
                // just added to appIdsLiveData.
                shouldSetCurrentId = instances.isEmpty()
                instances[id] = AppInfoRegistry()
                appIdsLiveData.postValue(instances.keys.toList())
            }
            // The id and channel are posted on every call, including repeated registration of the
            // same id.
            instances[id]!!.appIdLiveData.postValue(id)
            instances[id]!!.channelLiveData.postValue(channel)
            if (shouldSetCurrentId) {
                setCurrentAppId(id)
            }
        }

        @Synchronized
        fun setCurrentAppId(id: String) {
            currentAppIdLiveData.postValue(id)
        }

        fun getCurrentAppIdLiveData(): MutableLiveData<String> {
            return currentAppIdLiveData
        }

        @Synchronized
        fun getState(appId: String): AppInfoRegistry {
            // Any id, even one never registered, gets a new registry here, and appIdsLiveData is
            // not updated for it.
            if (!instances.containsKey(appId)) {
                instances[appId] = AppInfoRegistry()
            }
            return instances[appId]!!
        }
    }

}
