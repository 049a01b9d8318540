// Stand-in for the Velderio ad SDK: set-up and login; no ad service is reached.
package com.velderio.ssp.core;

import android.content.Context;

import adstub.StubAds;
import com.velderio.ssp.base.listener.LoginCallback;

public final class SSPSdk {
    private SSPSdk() {
    }

    /** Throws IllegalArgumentException on an empty app id. */
    public static void init(Context context, String appId, String channel, boolean debug) {
        if (StubAds.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty");
        }
    }

    public static void setReqPermission(boolean request) {
    }

    /** Answers later on the main looper: suc with the given user id, or fail on an empty one. */
    public static void login(String userId, LoginCallback callback) {
        StubAds.later(() -> {
            if (StubAds.isEmpty(userId)) {
                callback.fail("userId is empty");
            } else {
                callback.suc(userId);
            }
        });
    }
}
