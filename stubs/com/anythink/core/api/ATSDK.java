// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public final class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean networkLogDebug;

    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /** Throws IllegalArgumentException on an empty app id (the caller catches it and reports false). */
    public static void init(Context context, String appId, String appKey) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("ATSDK init: empty appId");
        }
        Log.i(TAG, "init appId=" + appId + " networkLogDebug=" + networkLogDebug);
    }

    public static void start() {
        Log.i(TAG, "start");
    }
}
