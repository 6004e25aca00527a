/*
 * Robolectric tests of device identifiers. They check that UtilForOaid takes its values from an
 * OAID SDK callback, and that DeviceIdProvider reads the Android id, IMEI, user agent and OAID
 * seeded into the emulated device.
 */
package device

import android.Manifest
import android.provider.Settings
import android.telephony.TelephonyManager
import com.bun.supplier.IdSupplier
import com.norvano.utils.UtilForOaid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {

    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun utilForOaidTakesTheOaidFromTheMsaCallback() {
        val util = UtilForOaid(application)
        // Before any callback, support is false and every id is empty.
        assertEquals("isSupportOaid:false oaid: vaid: aaid: ", util.toString())
        // The callback is invoked directly, not through the SDK.
        util.OnSupport(true, object : IdSupplier {
            override fun getOAID() = "oaid-from-msa"
            override fun getVAID() = "vaid-from-msa"
            override fun getAAID() = "aaid-from-msa"
        })
        // The values are read back through static getters, so an instance's callback feeds state
        // shared by the class.
        assertTrue(UtilForOaid.isSupportOaid())
        assertEquals("oaid-from-msa", UtilForOaid.getOaid())
    }

    @Test
    fun deviceIdProviderReadsTheIdsOfThisDevice() {
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // READ_PHONE_STATE is granted before the IMEI is set, because reading the IMEI needs that
        // permission.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(application.getSystemService(TelephonyManager::class.java)).setImei("861234567890123")
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        val provider = DeviceIdProvider(application)
        provider.register()
        // The expected OAID is empty. The MdidSdkHelper under stubs answers "not supported" with
        // empty ids.
        assertEquals(listOf("", "a1b2c3d4", "861234567890123", "Dalvik/2.1.0 (Linux; U; Android 15)"),
            listOf(provider.getOaid(), provider.getAndroidId(), provider.getImei(), provider.getUserAgent()))
    }
}
