// Stand-in for the PribeNix ad SDK: the SDK singleton that the plug-in sets up.
package com.zhkg.pribenix;

import android.app.Application;
import android.util.Log;

import adstub.StubAds;

import com.zhkg.pribenix.enums.ConsentStatus;

public class PribeNixSdk {
    private static final PribeNixSdk INSTANCE = new PribeNixSdk();

    private boolean adultContentEnabled;
    private boolean personalizedAdvertisingEnabled;
    private boolean debugEnabled;
    private ConsentStatus gdprStatus;
    private boolean initialized;

    private PribeNixSdk() {
    }

    public static PribeNixSdk getInstance() {
        return INSTANCE;
    }

    public void setAdultContentEnabled(boolean enabled) {
        adultContentEnabled = enabled;
    }

    public void setPersonalizedAdvertisingEnabled(boolean enabled) {
        personalizedAdvertisingEnabled = enabled;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** An empty app id logs the failure and leaves the SDK uninitialized; its caller checks nothing. */
    public void initialize(Application application, String appId) {
        if (StubAds.isEmpty(appId)) {
            Log.e("PribeNix", "initialize failed: empty appId");
            return;
        }
        initialized = true;
        Log.i("PribeNix", "initialized appId=" + appId);
    }

    public void setGDPRStatus(ConsentStatus status) {
        gdprStatus = status;
    }
}
