// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that native ad events name; ATNativeView is the one the callers create. */
public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}
