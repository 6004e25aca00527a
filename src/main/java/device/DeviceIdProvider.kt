package device

import android.app.Application
import android.content.Context
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier

class DeviceIdProvider(context: Context) {

    private val context = context

    /**
     * Returns an empty string when the device reports no OAID support, so callers get "" rather
     * than null on unsupported devices.
     */
    fun getOaid(): String {
        var ret: String = ""
        val oaidResult = DeviceID.supportedOAID(context)
        if (oaidResult) {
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
        return System.getProperty("http.agent")

    }

    fun register() {
        // An Activity or service context registers its application.
        DeviceIdentifier.register(context.applicationContext as Application)
    }
}
