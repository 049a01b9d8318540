// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import adstub.StubAds;

public class ATSplashAd {
    private static final String TAG = "ATSplashAd";
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Answers later: onAdLoaded(true), or onNoAdError for an empty id. */
    public void loadAd() {
        StubAds.logLoad(TAG, "splash", placementId);
        StubAds.later(() -> {
            if (StubAds.isEmpty(placementId)) {
                listener.onNoAdError(AdError.emptyPlacementId());
            } else {
                ready = true;
                listener.onAdLoaded(true);
            }
        });
    }

    /**
     * Shows a loaded ad once in the container (the activity content when null): onAdShow, then
     * onAdDismiss; an ad that is not loaded is not shown.
     */
    public void show(Activity activity, ViewGroup container) {
        if (!ready) {
            Log.w(TAG, "show: no ad loaded for " + placementId);
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        StubAds.showFullScreen(activity, container, () -> listener.onAdShow(info), null,
                () -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()));
    }
}
