package com.bytedance.applog.devtools

import android.content.Context
import com.bytedance.applog.devtools.provider.AppLifeCycleProvider
import org.json.JSONObject

/** v when true, else null: `cond then a ?: b`. */
infix fun <T> Boolean.then(v: T): T? = if (this) v else null

/** The block's result when true, else null (the block does not run). */
inline fun <T> Boolean.notFalse(block: () -> T): T? = if (this) block() else null

/** Runs block with the receiver and returns the receiver. */
inline fun <T> T.andDo(block: (T) -> Unit): T {
    // The block's return value is dropped; the receiver is always returned.
    block(this)
    return this
}

/** null for a null or empty string. */
fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this

/** null for the text "null", which JSONObject.optString gives for a JSON null. */
fun String.nullIfNullStr(): String? = if (this == "null") null else this

/**
 * Starts the devtools' own SDK instance (DevToolsAppLog) once the application context is known,
 * unless AppLogDevTools.trackEnabled is off. Later calls return at once.
 */
fun ensureInit() {
    // Without the application context nothing starts, and a later call tries again.
    val context: Context = AppLifeCycleProvider.appContext ?: return
    if (AppLogDevTools.trackEnabled) DevToolsAppLog.initAppLog(context)
}

/** An SDK payload of the devtools' own instance, or one without an app id. */
fun isInvalid(json: JSONObject): Boolean =
    ClassUtils.isDevToolsApp(json) || ClassUtils.getAppIdFrom(json).isEmpty()
