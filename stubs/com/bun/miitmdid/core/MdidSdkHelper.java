// Stand-in for MdidSdkHelper of the OAID SDK (com.bun.miitmdid, not served here). This
// host has no OAID service, so InitSdk answers as the SDK does on a device it does not support:
// the listener hears "not supported" (with a supplier that has no ids) and the call returns
// INIT_ERROR_DEVICE_NOSUPPORT (1008612).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

    /** The device is not supported. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
