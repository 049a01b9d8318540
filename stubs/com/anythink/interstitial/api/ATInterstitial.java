// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import adstub.StubAds;

public class ATInterstitial {
    private static final String TAG = "ATInterstitial";
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /** Answers later: onInterstitialAdLoaded, or onInterstitialAdLoadFail for an empty id. */
    public void load() {
        StubAds.logLoad(TAG, "interstitial", placementId);
        StubAds.later(() -> {
            if (StubAds.isEmpty(placementId)) {
                listener.onInterstitialAdLoadFail(AdError.emptyPlacementId());
            } else {
                ready = true;
                listener.onInterstitialAdLoaded();
            }
        });
    }

    /** Shows a loaded ad once; an ad that is not loaded is not shown. */
    public void show(Activity activity) {
        if (!ready) {
            Log.w(TAG, "show: no ad loaded for " + placementId);
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        StubAds.showFullScreen(activity, null, () -> listener.onInterstitialAdShow(info), null,
                () -> listener.onInterstitialAdClose(info));
    }
}
