// Stand-in for DeviceIdentifier of the OAID library com.github.gzuliyujiang.oaid (not served here).
// It answers from what Android here has: the Android ID from Settings.Secure, the IMEI from
// TelephonyManager, and "" for the OAID (no OAID service on this host, see DeviceID), each "" when
// it can't be had, as the library answers.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    /**
     * The library fetches and caches the OAID for the application here; with no OAID service
     * there is nothing to fetch.
     */
    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return "";
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "" without the permission to read it, as on Android 10 and later for ordinary apps. */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
