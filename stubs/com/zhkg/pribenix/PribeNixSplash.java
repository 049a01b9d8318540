// Stand-in for the PribeNix ad SDK: the splash ad, shown in the container that the app gives.
package com.zhkg.pribenix;

import android.app.Activity;
import android.view.ViewGroup;

import adstub.StubAds;

import com.zhkg.pribenix.listener.PribeNixSdkSplashListener;
import com.zhkg.pribenix.req.SplashPribeNixRequest;

public class PribeNixSplash {
    private final Activity activity;
    private final SplashPribeNixRequest request;
    private final PribeNixSdkSplashListener listener;
    private boolean ready;

    public PribeNixSplash(Activity activity, SplashPribeNixRequest request, PribeNixSdkSplashListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadSplashAd() {
        String pid = request.getPid();
        StubAds.logLoad("PribeNix", "splash", pid);
        StubAds.later(() -> {
            if (StubAds.isEmpty(pid)) {
                listener.onSplashAdFailedToLoad(PribeNixError.emptyId());
                return;
            }
            ready = true;
            listener.onSplashAdSuccessLoad(this);
        });
    }

    public void showSplashAd(ViewGroup container) {
        if (!ready) {
            listener.onAdFailedToDisplay(this, PribeNixError.notReady());
            return;
        }
        ready = false;
        StubAds.showFullScreen(activity, container, () -> listener.onAdDisplayed(this), null,
                () -> listener.onAdDismissed(this));
    }
}
