/*
 * Fetches event metadata for an app from a remote HTTP API and signs each request with the access
 * and secret key registered for that app id in the shared apps map. fetchAppMeta reports a
 * tracking event, then builds the URL and the Authorization header, and passes both to httpGet.
 * httpGet performs the GET, decompresses gzip bodies and parses the body as a JSON object.
 * Credentials must be put into apps before fetchAppMeta is called. Network, HTTP-status and
 * parsing failures end as an empty JSONArray for the caller.
 */
package com.bytedance.applog.devtools

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONObject

class AccountConfig {

    companion object {
        /**
         * Credentials keyed by app id and shared by every AccountConfig; an app id with no entry
         * is never requested and yields an empty array.
         */
        val apps = mutableMapOf<String, AccessCredentials>()

        /**
         * Scheme and host of the metadata API, without a trailing slash; tests and the example
         * host point it at the stand-in server.
         */
        @JvmStatic
        var metaBaseUrl = "https://analytics.volcengineapi.com"
        /**
         * One process-wide instance, created on first access under a lock.
         */
        val instance: AccountConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountConfig()
        }
    }

    /**
     * Returns the response's data array only when the JSON body's own code field equals 200. A
     * missing field reads as 0, so empty, failed or non-JSON responses all fall through to an
     * empty array. invalidateCache is sent as the nc query parameter.
     */
    fun fetchAppMeta(appId: String, invalidateCache: Boolean): JSONArray {
        DevToolsAppLog.appLogInstance?.onEventV3("fetch_event_meta", JSONObject().apply {
            put("appId", appId)
            put("invalidate_cache", invalidateCache)
        })
        val response: JSONObject
        // Without registered credentials no request is made, and the empty response then fails the
        // code check below.
        if (!apps.containsKey(appId)) {
            DevToolsAppLog.appLogInstance?.onEventV3(
                "volcengine_no_ak_sk",
                JSONObject().apply { put("appId", appId) })
            response = JSONObject()
        } else {
            val credentials = apps[appId]
            // For appId 123 and invalidateCache true, the URL ends in
            // /applogdevtools/openapi/v1/app_log_meta?app_id=123&nc=true&t=tob; appId is inserted
            // as is, without URL encoding.
            val api =
                "$metaBaseUrl/applogdevtools/openapi/v1/app_log_meta?app_id=$appId&nc=$invalidateCache&t=tob"
            val queryMap = mutableMapOf<String, String>()

            queryMap["app_id"] = appId
            queryMap["nc"] = invalidateCache.toString()
            queryMap["t"] = "tob"

            val headers = mutableMapOf<String, String>()
            if (credentials != null) {
                val ak = credentials.accessKey
                val sk = credentials.secretKey
                var canonicalRequest = ""
                // The canonical request is built from the parsed URL, so its query matches the one
                // actually sent. For the example above it is HTTPMethod:GET,
                // CanonicalURI:/applogdevtools/openapi/v1/app_log_meta,
                // CanonicalQueryString:app_id=123&nc=true&t=tob and an empty CanonicalBody, joined
                // by newlines.
                try {
                    val url = URL(api)
                    val query = url.query
                    canonicalRequest = "HTTPMethod:GET" + "\n" +
                        "CanonicalURI:" + url.path + "\n" +
                        "CanonicalQueryString:" + (query ?: "") + "\n" +
                        "CanonicalBody:"
                } catch (th: Throwable) {
                    // If URL parsing throws, canonicalRequest stays empty and the header is still
                    // signed and sent.
                    Log.e("VolcEngineAuthUtils", "canonicalRequest failed", th)
                }
                // Authorization: "ak-v1/<ak>/<timestamp in seconds>/<expiry in seconds>/<signature>"
                val authPrefix = "ak-v1/" + ak + "/" + (System.currentTimeMillis() / 1000L).toInt() + "/86400"
                // CommonUtils.sign is first applied to the prefix with the secret key, and its
                // result is then passed as the second argument when signing the canonical request;
                // the header is the prefix plus that final signature.
                headers["Authorization"] =
                    authPrefix + "/" + CommonUtils.sign(canonicalRequest, CommonUtils.sign(authPrefix, sk))
            }
            headers["X-Bytefaas-Event-Type"] = "http"
            headers["X-Bytefaas-Function-Id"] = "<FUNCTION_ID>"
            response = httpGet(api, headers)
        }

        if (response.optInt("code") == 200) {
            return response.optJSONArray("data") ?: JSONArray()
        }
        Log.e("RestfulClient", "post failed: $response")
        return JSONArray()
    }

    /**
     * Performs a GET with the given headers and returns the body parsed as a JSONObject. A non-200
     * status, an I/O error or a body that is not a JSON object all return an empty JSONObject.
     * Each outcome emits an http_get event with the milliseconds elapsed since start.
     */
    private fun httpGet(url: String, headers: Map<String, String>?): JSONObject {
        val start = System.currentTimeMillis()
        var reader: BufferedReader? = null
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.doOutput = false
            conn.requestMethod = "GET"
            if (null != headers && headers.isNotEmpty()) {
                for ((key, value) in headers) {
                    // Entries with an empty key or value are dropped rather than sent.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        conn.addRequestProperty(key, value)
                    }
                }
            }
            // Set after the caller's headers, so it replaces any Accept-Encoding they supplied.
            conn.setRequestProperty("Accept-Encoding", "gzip")

            val statusCode = conn.responseCode
            if (statusCode == HttpURLConnection.HTTP_OK) {
                val stream: InputStream = conn.inputStream
                // The body is decompressed only when the server declares gzip, because requesting
                // gzip does not guarantee it.
                reader = if ("gzip".equals(conn.contentEncoding, ignoreCase = true)) {
                    BufferedReader(InputStreamReader((GZIPInputStream(stream))))
                } else {
                    BufferedReader(InputStreamReader(stream))
                }
                var line: String?
                val sb = StringBuilder(stream.available())
                // Each line is rejoined with a newline, which leaves JSON parsing unaffected.
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line).append("\n")
                }

                DevToolsAppLog.appLogInstance?.onEventV3(
                    "http_get",
                    JSONObject().apply {
                        put("status", "success")
                        put("code", statusCode)
                        put("message", "Get http from url: $url success with ${sb.length} chars")
                        put(
                            "duration", System.currentTimeMillis() - start
                        )
                    })
                // Parsing happens inside the try, so a malformed body goes to the catch below and
                // yields an empty object.
                return JSONObject(sb.toString())
            } else {
                Log.e("RestfulClient", "post failed: $statusCode")
                DevToolsAppLog.appLogInstance?.onEventV3(
                    "http_get",
                    JSONObject().apply {
                        put("status", "failed")
                        put("code", statusCode)
                        put("message", "Get http from url: $url failed")
                        put(
                            "duration", System.currentTimeMillis() - start
                        )
                    })
                return JSONObject()
            }
        } catch (th: Throwable) {
            Log.e("RestfulClient", "post error", th)
            DevToolsAppLog.appLogInstance?.onEventV3(
                "http_get",
                JSONObject().apply {
                    put("status", "failed")
                    put(
                        "message",
                        "Get http from url: $url error: ${th.message}"
                    )
                    put(
                        "duration", System.currentTimeMillis() - start
                    )
                })
        } finally {
            // Runs on every path; reader is still null when the status was not 200 or the
            // connection failed, so CommonUtils.close then receives null.
            CommonUtils.close(reader)
        }
        return JSONObject()
    }
}
