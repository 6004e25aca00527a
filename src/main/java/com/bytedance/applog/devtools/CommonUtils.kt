package com.bytedance.applog.devtools

import java.io.Closeable
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object CommonUtils {
    /**
     * HMAC-SHA256 of data (UTF-8) under key (UTF-8), as lower-case hex. AccountConfig signs twice:
     * the signing key is sign(authPrefix, sk), the signature is sign(canonicalRequest, signingKey).
     */
    fun sign(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // Each byte becomes two lower-case hex digits, negatives included, so a 32-byte MAC gives
        // 64 characters.
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { b -> "%02x".format(b) }
    }

    /**
     * Closes quietly; a null closeable is skipped and errors while closing are ignored.
     */
    fun close(closeable: Closeable?) {
        try {
            // Any Throwable is swallowed, not only IOException, so close never throws.
            closeable?.close()
        } catch (e: Throwable) {
        }
    }
}
