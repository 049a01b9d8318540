// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import adstub.StubAds;

public class ATBannerView extends FrameLayout {
    private static final String TAG = "ATBannerView";
    private String placementId;
    private ATBannerListener listener;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Answers later: the placeholder (default size) goes into this view, then onBannerLoaded and
     * onBannerShow; onBannerFailed for an empty id. Nothing is reported after destroy().
     */
    public void loadAd() {
        StubAds.logLoad(TAG, "banner", placementId);
        StubAds.later(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (StubAds.isEmpty(placementId)) {
                listener.onBannerFailed(AdError.emptyPlacementId());
                return;
            }
            StubAds.fillContainer(this, 0, 0);
            listener.onBannerLoaded();
            listener.onBannerShow(new ATAdInfo());
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
