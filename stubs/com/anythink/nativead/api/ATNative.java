// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdError;

import java.util.Collections;
import java.util.Map;

import adstub.StubAds;

public class ATNative {
    private static final String TAG = "ATNative";
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra = Collections.emptyMap();
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Read on render: "key_width" and "key_height" size the ad (0 or missing means the default). */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra != null ? localExtra : Collections.emptyMap();
    }

    /** Answers later: onNativeAdLoaded (then getNativeAd() has the ad), or onNativeAdLoadFail for an empty id. */
    public void makeAdRequest() {
        StubAds.logLoad(TAG, "native", placementId);
        StubAds.later(() -> {
            if (StubAds.isEmpty(placementId)) {
                listener.onNativeAdLoadFail(AdError.emptyPlacementId());
            } else {
                nativeAd = new NativeAd(size("key_width"), size("key_height"));
                listener.onNativeAdLoaded();
            }
        });
    }

    /** The loaded ad, or null before a successful load. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    private int size(String key) {
        Object value = localExtra.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
