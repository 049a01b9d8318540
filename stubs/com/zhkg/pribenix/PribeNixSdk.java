// Stand-in for the PribeNix ad SDK: the SDK singleton that the plug-in sets up.
package com.zhkg.pribenix;

import android.app.Application;
import android.util.Log;

import adstub.StubAds;

import com.zhkg.pribenix.enums.ConsentStatus;

public class PribeNixSdk {
    private static final PribeNixSdk INSTANCE = new PribeNixSdk();

    private ConsentStatus gdprStatus;

    private PribeNixSdk() {
    }

    public static PribeNixSdk getInstance() {
        return INSTANCE;
    }

    /** The stand-in serves no ads that these settings would change. */
    public void setAdultContentEnabled(boolean enabled) {
    }

    public void setPersonalizedAdvertisingEnabled(boolean enabled) {
    }

    public void setDebugEnabled(boolean enabled) {
    }

    /** An empty app id logs the failure and leaves the SDK uninitialized; its caller checks nothing. */
    public void initialize(Application application, String appId) {
        if (StubAds.isEmpty(appId)) {
            Log.e("PribeNix", "initialize failed: empty appId");
            return;
        }
        Log.i("PribeNix", "initialized appId=" + appId);
    }

    public void setGDPRStatus(ConsentStatus status) {
        gdprStatus = status;
    }
}
