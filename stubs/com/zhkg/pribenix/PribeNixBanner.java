// Stand-in for the PribeNix ad SDK: the banner ad, loaded into the container that the app gives.
package com.zhkg.pribenix;

import android.app.Activity;
import android.view.ViewGroup;

import adstub.StubAds;

import com.zhkg.pribenix.listener.PribeNixSdkBannerListener;
import com.zhkg.pribenix.req.BannerPribeNixRequest;

public class PribeNixBanner {
    private final BannerPribeNixRequest request;
    private final PribeNixSdkBannerListener listener;
    private boolean destroyed;

    public PribeNixBanner(Activity activity, BannerPribeNixRequest request, PribeNixSdkBannerListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /** Sized from the options "ad_key_width" and "ad_key_height" where given. */
    public void loadBannerAd(ViewGroup container) {
        String pid = request.getPid();
        StubAds.logLoad("PribeNix", "banner", pid);
        StubAds.later(() -> {
            if (destroyed) {
                return;
            }
            if (StubAds.isEmpty(pid)) {
                listener.onBannerAdFailedToLoad(PribeNixError.emptyId());
                return;
            }
            StubAds.fillContainer(container, request.getIntOption("ad_key_width"),
                    request.getIntOption("ad_key_height"));
            listener.onBannerAdSuccessLoad(this);
            listener.onAdDisplayed(this);
        });
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        destroyed = true;
    }
}
