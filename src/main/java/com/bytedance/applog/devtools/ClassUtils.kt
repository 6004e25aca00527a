/*
 * Stateless helpers for probing a class by reflection, AES/CBC decryption, status bar height,
 * reading app ids from event JSON, copying to the clipboard with an optional toast, and printing a
 * throwable's cause chain; each method works only on its arguments.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.core.content.ContextCompat
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object ClassUtils {
  fun isClassPresent(className: String): Boolean {
    // Any Throwable from loading, including linkage errors, gives false instead of propagating.
    return try {
      Class.forName(className)
      true
    } catch (e: Throwable) {
      false
    }
  }

  fun decryptAes(cipherText: ByteArray, key: String, iv: String): ByteArray? {
    return try {
      // Each char of key and iv becomes one byte, the low eight bits of its code, so a 16-char key
      // gives a 128-bit AES key; any failure, such as a bad key length or padding, returns null.
      Cipher.getInstance("AES/CBC/PKCS7PADDING")
        .also { c ->
          c.init(
                  Cipher.DECRYPT_MODE,
                  SecretKeySpec(key.map(Char::code)
                            .map(Int::toByte)
                            .toByteArray(), "AES"),
                  IvParameterSpec(iv.map(Char::code).map(Int::toByte).toByteArray())
          )
        }
        .doFinal(cipherText)
    } catch (e: Throwable) {
      null
    }
  }

  /**
   * isDevToolsApp and EventHolder.handleEvent compare app ids against this value.
   */
  fun getDevToolsAppId(): String {
    return "YOUR_APP_ID"
  }

  @SuppressLint("InternalInsetResource")
  fun getStatusBarHeight(c: Context): Int {
    var result = 0
    val resId = c.resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the resource is missing, which leaves the height at 0.
    if (resId > 0) {
      result = c.resources.getDimensionPixelSize(resId)
    }
    return result
  }

  val SENSITIVE_KEYS = listOf(
    "mc",
    "access",
    "openudid",
    "oaid",
    "cdid",
    "serial_number",
    "sim_serial_number",
    "udid",
    "udid_list",
    "carrier",
    "mcc_mnc",
    "google_aid"
  )

  fun getAppIdFrom(json: JSONObject): String {
    return json.optString("appId", "")
  }

  fun isDevToolsApp(json: JSONObject): Boolean {
    return json.optString("appId") == getDevToolsAppId()
  }

  fun copyToClipboard(c: Context, copiedText: String, toast: String?) {
    ContextCompat.getSystemService(c, ClipboardManager::class.java)
      ?.setPrimaryClip(ClipData.newPlainText("data", copiedText))

    // The toast still shows when no clipboard service was found.
    toast?.also { Toast.makeText(c, it, Toast.LENGTH_SHORT).show() }
  }

  fun stackTraceToString(e: Throwable): String {
    val builder = StringBuilder()
    var t: Throwable? = e
    while (t != null) {
      builder.append(t.toString())
      // Each throwable's toString is followed by one line per frame, then the loop moves on to its
      // cause with no header line between them.
      t.stackTrace.forEach { s -> builder.append("\n\tat ").append(s) }
      t = t.cause
    }
    return builder.toString()
  }
}
