// Stand-in for JLibrary of the OAID SDK (com.bun.miitmdid, not served here). The SDK
// loads its native part here; the stand-in has none to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
