/*
 * Obtains the device's OAID, VAID and AAID through the identifier SDK. Construction initializes
 * the SDK and registers the instance as its listener, and the OnSupport callback then fills static
 * fields that the static getters read. Because the state is static, all instances and callers
 * share the last reported values. The getters return empty strings until a supported callback
 * arrives.
 */
package com.norvano.utils;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class UtilForOaid implements IIdentifierListener {

    private static boolean isSupportOaid;
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    public UtilForOaid(Context context) {
        try {
            // A failure here is only printed, so SDK initialization below is still attempted.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes this instance as the listener, so OnSupport receives the identifiers.
        int result = CallFromReflect(context);
        // Known SDK init error codes all mean OAID is unavailable
        if (result == 1008612) {
            isSupportOaid = false;
        } else if (result == 1008613) {
            isSupportOaid = false;
        } else if (result == 1008611) {
            isSupportOaid = false;
        } else if (result == 1008614) {
            isSupportOaid = false;
        } else if (result == 1008615) {
            isSupportOaid = false;
        }
        // Any result not matched above leaves isSupportOaid as it was, and the raw code is logged
        // either way.
        LogUtil.i(this.getClass().getSimpleName() + " return value: " + String.valueOf(result));
    }

    @Override
    public void OnSupport(boolean isSupported, IdSupplier _supplier) {
        isSupportOaid = isSupported;
        // When unsupported, the identifier fields keep their earlier values and are not reset.
        if (isSupportOaid) {
            oaid = _supplier.getOAID();
            vaid = _supplier.getVAID();
            aaid = _supplier.getAAID();
        }
    }


    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public String toString() {
        // Reads only the shared static state, so every instance prints the same text.
        return "isSupportOaid:" + isSupportOaid + " oaid:" + oaid + " vaid:" + vaid + " aaid:" + aaid + " ";
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getVaid() {
        return vaid;
    }

    public static String getAaid() {
        return aaid;
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }
}
