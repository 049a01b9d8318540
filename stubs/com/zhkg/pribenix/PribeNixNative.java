// Stand-in for the PribeNix ad SDK: the native ad, rendered into the container that the app gives.
package com.zhkg.pribenix;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import adstub.StubAds;

import com.zhkg.pribenix.listener.PribeNixSdkNativeListener;
import com.zhkg.pribenix.req.NativePribeNixRequest;

import org.json.JSONObject;

public class PribeNixNative {
    private final NativePribeNixRequest request;
    private final PribeNixSdkNativeListener listener;
    private boolean destroyed;

    public PribeNixNative(Activity activity, NativePribeNixRequest request, PribeNixSdkNativeListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadNativeAd() {
        String pid = request.getPid();
        StubAds.logLoad("PribeNix", "native", pid);
        StubAds.later(() -> {
            if (destroyed) {
                return;
            }
            if (StubAds.isEmpty(pid)) {
                listener.onNativeAdFailedToLoad(PribeNixError.emptyId());
                return;
            }
            listener.onNativeAdSuccessLoad(this);
        });
    }

    /**
     * Renders the loaded ad into the container, sized from the options "ad_key_width" and
     * "ad_key_height" where given. Of the custom view config only an optional "backgroundColor"
     * (such as "#FFEEEEEE") is read.
     */
    public void showNativeAd(ViewGroup container, JSONObject customViewConfig) {
        if (destroyed) {
            return;
        }
        View view = StubAds.fillContainer(container, request.getIntOption("ad_key_width"),
                request.getIntOption("ad_key_height"));
        String background = customViewConfig == null ? "" : customViewConfig.optString("backgroundColor");
        if (!background.isEmpty()) {
            try {
                view.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException e) {
                // an unknown colour keeps the default
            }
        }
        listener.onAdDisplayed(this);
    }

    /** A destroyed native ad reports nothing more. */
    public void destroy() {
        destroyed = true;
    }
}
