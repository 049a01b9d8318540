// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

import java.util.List;

import adstub.StubAds;

/** A loaded native ad, handed out by ATNative.getNativeAd(). */
public class NativeAd {
    private final int width;
    private final int height;
    private ATNativeEventListener eventListener;

    NativeAd(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** Puts the placeholder into the view, sized from the request (0 means the default). */
    public void renderAdContainer(ATNativeView view, View selfRenderView) {
        StubAds.fillContainer(view, width, height);
    }

    /** Reports the impression later; clickViews are not used by the stand-in. */
    public void prepare(ATNativeView view, List<View> clickViews) {
        StubAds.later(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(view, new ATAdInfo());
            }
        });
    }
}
