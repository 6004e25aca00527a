// Stand-in for DeviceID of the OAID library com.github.gzuliyujiang.oaid (not served here).
// This host has no OAID service (no phone maker's identifier provider), so OAID is reported as
// unsupported, as the library does on such a device.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    /** Whether the device offers an OAID: never on this host. */
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
