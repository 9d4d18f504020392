package com.quasarix.otoreport.library;

import android.content.Context;

/**
 * Where the server is and the app's keys that every request carries. By default the server is the
 * stand-in (stubs/standin) on this machine; a test points serverUrl and baseUrl at its own.
 */
public class setting {
    /** Base of the server's files: banners load from serverUrl + "images/slider/" + name. */
    public static String serverUrl = "http://localhost:8765/";
    /** The API that every request is posted to. */
    public static String baseUrl = serverUrl + "api";

    public static String keyK0101 = "K0101-otoreport";
    public static String keyN0101 = "N0101-otoreport";
    public static String keyN0111 = "N0111-otoreport";

    public setting(Context context) {
    }
}
