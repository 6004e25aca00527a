package com.norvano.constants;

import android.content.Context;

/**
 * The account server's base URL and resource lookup by name.
 */
public class AppConfig {

    /**
     * Base URL of the account server that HttpRequestClient puts before each request path. Set it
     * with setBaseUrl, or start the process with -Dnorvano.account.baseUrl=...; there is no default.
     */
    private static String baseUrl = System.getProperty("norvano.account.baseUrl", "");

    /**
     * With no base URL, a path without a scheme makes a malformed URL, and requests fail through
     * onFailure.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Finds a resource by name and type ("layout", "id", "style"...) in the app's package; 0 when
     * there is none.
     */
    public static int resourceId(Context context, String name, String type) {
        // The lookup happens at runtime, so a misspelt name yields 0 instead of a compile error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
