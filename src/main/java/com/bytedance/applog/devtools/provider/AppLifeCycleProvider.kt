/*
 * Hooks the dev tools into the host app at process start by acting as a ContentProvider, whose
 * onCreate the platform runs before Application.onCreate. It adds a log processor and subscribes a
 * listener object to each applog_* event on the global EventBus. It then registers an activity
 * lifecycle tracker and keeps the application context in appContext. All data operations are
 * no-ops, so the provider exists only for this startup side effect.
 */
package com.bytedance.applog.devtools.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.bytedance.applog.devtools.ActivityLifecycleTracker
import com.bytedance.applog.devtools.AlreadyInitSubscription
import com.bytedance.applog.devtools.ConfigSubscription
import com.bytedance.applog.devtools.DeviceRegisterEndListener
import com.bytedance.applog.devtools.DevToolsLogProcessor
import com.bytedance.applog.devtools.DoRequestEndListener
import com.bytedance.applog.devtools.EventPackListener
import com.bytedance.applog.devtools.EventReceiveListener
import com.bytedance.applog.devtools.EventSaveDbListener
import com.bytedance.applog.devtools.EventUploadEidListener
import com.bytedance.applog.devtools.InitEventHolder
import com.bytedance.applog.devtools.InitSubscription
import com.bytedance.applog.devtools.LocalDidLoadListener
import com.bytedance.applog.devtools.NetworkInfoStore
import com.bytedance.applog.devtools.NetworkRequestSubscription
import com.bytedance.applog.devtools.PriorityConfigListener
import com.bytedance.applog.devtools.RemoteSettingsListener
import com.bytedance.applog.devtools.SamplingConfigListener
import com.bytedance.applog.devtools.ServerTimeSyncListener
import com.bytedance.applog.devtools.SetAbConfigListener
import com.bytedance.applog.devtools.SetHeaderListener
import com.bytedance.applog.devtools.StartEndListener
import com.bytedance.applog.devtools.EventHolder
import com.bytedance.applog.log.EventBus
import com.bytedance.applog.log.LogProcessorHolder

class AppLifeCycleProvider : ContentProvider() {
    companion object {
        /**
         * This is set only after every subscription is in place, and it stays null if onCreate saw
         * no context.
         */
        var appContext: Context? = null
    }

    override fun onCreate(): Boolean {
        Log.d(
            "AppLogDevTools",
            "Provider created: ${context != null}"
        )
        // Without a context nothing is registered, yet onCreate still returns true.
        if (context != null) {
            LogProcessorHolder.addProcessor(DevToolsLogProcessor())
            // Touching the object makes sure the holder class is initialized
            InitEventHolder
            // Subscriptions are keyed by event name string. Each listener is a singleton object,
            // so the same instance receives every event of its name.
            EventBus.global.get()
                .listen("applog_init_begin", InitSubscription)
            EventBus.global.get().listen("applog_init_end", AlreadyInitSubscription)
            EventBus.global.get().listen("applog_start_end", StartEndListener)
            EventBus.global.get()
                .listen("applog_device_register_end", DeviceRegisterEndListener)
            EventBus.global.get().listen("applog_local_did_load", LocalDidLoadListener)
            EventBus.global.get()
                .listen("applog_update_config", ConfigSubscription)
            EventBus.global.get()
                .listen("applog_server_time_sync", ServerTimeSyncListener)
            EventBus.global.get()
                .listen("applog_set_abconfig", SetAbConfigListener)
            EventBus.global.get()
                .listen("applog_remote_settings", RemoteSettingsListener)
            EventBus.global.get()
                .listen("applog_priority_config", PriorityConfigListener)
            EventBus.global.get()
                .listen("applog_sampling_config", SamplingConfigListener)
            EventBus.global.get()
                .listen("applog_set_header", SetHeaderListener)
            // Uses the same forced initialization as InitEventHolder, here placed ahead of the
            // event pipeline listeners.
            EventHolder
            EventBus.global.get()
                .listen("applog_event_receive", EventReceiveListener)
            EventBus.global.get()
                .listen("applog_event_save_db", EventSaveDbListener)
            EventBus.global.get().listen("applog_event_pack", EventPackListener)
            EventBus.global.get()
                .listen("applog_event_upload_eid", EventUploadEidListener)
            // Forces initialization of the NetworkInfoStore companion before the request listeners
            // are added.
            NetworkInfoStore.Companion
            // Request begin and request end are separate events, each with its own listener.
            EventBus.global.get()
                .listen("applog_do_request_begin", NetworkRequestSubscription)
            EventBus.global.get()
                .listen("applog_do_request_end", DoRequestEndListener)

            (context as Application).registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
            // The Application cast and lifecycle registration come first, so a context that is not
            // an Application throws there and leaves appContext null.
            appContext = context
        }
        // Returning true tells the platform that the provider loaded.
        return true
    }

    /**
     * No data is served: query, getType and insert return null, and delete and update report 0
     * rows.
     */
    override fun query(
        uri: Uri, projection: Array<out String>?,
        selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?,
        selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
