// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

import adstub.StubAds;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** User id and custom data: the stand-in grants its reward without them. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** Answers later: onRewardedVideoAdLoaded, or onRewardedVideoAdFailed for an empty id. */
    public void load() {
        StubAds.logLoad(TAG, "reward video", placementId);
        StubAds.later(() -> {
            if (StubAds.isEmpty(placementId)) {
                listener.onRewardedVideoAdFailed(AdError.emptyPlacementId());
            } else {
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /** Shows a loaded ad once: play start, then reward, play end and close; an ad that is not loaded is not shown. */
    public void show(Activity activity) {
        if (!ready) {
            Log.w(TAG, "show: no ad loaded for " + placementId);
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        StubAds.showFullScreen(activity, null, () -> listener.onRewardedVideoAdPlayStart(info),
                () -> {
                    listener.onReward(info);
                    listener.onRewardedVideoAdPlayEnd(info);
                }, () -> listener.onRewardedVideoAdClosed(info));
    }
}
