// Stand-in for the PribeNix ad SDK: the interstitial ad.
package com.zhkg.pribenix;

import android.app.Activity;

import adstub.StubAds;

import com.zhkg.pribenix.listener.PribeNixSdkInterstitialListener;
import com.zhkg.pribenix.req.InterstitialPribeNixRequest;

public class PribeNixInterstitial {
    private final Activity activity;
    private final InterstitialPribeNixRequest request;
    private final PribeNixSdkInterstitialListener listener;
    private boolean ready;

    public PribeNixInterstitial(Activity activity, InterstitialPribeNixRequest request,
                                PribeNixSdkInterstitialListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        String pid = request.getPid();
        StubAds.logLoad("PribeNix", "interstitial", pid);
        StubAds.later(() -> {
            if (StubAds.isEmpty(pid)) {
                listener.onInterstitialAdFailedToLoad(this, PribeNixError.emptyId());
                return;
            }
            ready = true;
            listener.onAdFilled(this);
            listener.onAdCached(this);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** One show uses the loaded ad up; the close reports onAdDismissed, then onAdClosed unskipped. */
    public void showInterstitialAd() {
        if (!ready) {
            listener.onAdFailedToDisplay(this, PribeNixError.notReady());
            return;
        }
        ready = false;
        StubAds.showFullScreen(activity, null, () -> listener.onAdDisplayed(this), null, () -> {
            listener.onAdDismissed(this);
            listener.onAdClosed(this, false);
        });
    }
}
