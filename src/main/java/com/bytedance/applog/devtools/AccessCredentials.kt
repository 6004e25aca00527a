/*
 * Holds an access key and its secret key together as one value.
 */
package com.bytedance.applog.devtools

class AccessCredentials(val accessKey: String, val secretKey: String) {
}
