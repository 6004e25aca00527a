/*
 * Reads device identifiers and the HTTP user agent through one Context, delegating to the OAID
 * library; register passes that library the Application.
 */
package device

import android.app.Application
import android.content.Context
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier

class DeviceIdProvider(private val context: Context) {

    /**
     * When the device reports no OAID support, no lookup is made and this returns an empty string.
     */
    fun getOaid(): String {
        var ret: String = ""
        if (DeviceID.supportedOAID(context)) {
            ret = DeviceIdentifier.getOAID(context)
        }
        return ret
    }

    fun getAndroidId(): String {
        return DeviceIdentifier.getAndroidID(context)
    }

    fun getImei(): String {
        return DeviceIdentifier.getIMEI(context)
    }

    fun getUserAgent(): String {
        // This reads a JVM system property.
        return System.getProperty("http.agent")

    }

    fun register() {
        // An Activity or service context registers its application.
        DeviceIdentifier.register(context.applicationContext as Application)
    }
}
