// Stand-in for the heepay billing plugin: records the request and pays nothing.
package com.heepay.plugin.api;

import android.app.Activity;

public final class HeepayPlugin {
    /** The last request string passed to pay, for tests to read. */
    public static volatile String lastRequest;

    public static void pay(Activity activity, String request) {
        lastRequest = request;
    }
}
