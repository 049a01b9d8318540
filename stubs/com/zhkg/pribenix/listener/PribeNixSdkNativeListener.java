// Stand-in for the PribeNix ad SDK: the native ad's listener.
package com.zhkg.pribenix.listener;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixNative;

public interface PribeNixSdkNativeListener {
    void onNativeAdFailedToLoad(PribeNixError error);

    void onNativeAdSuccessLoad(PribeNixNative nativeAd);

    void onAdDisplayed(PribeNixNative nativeAd);

    void onAdClicked(PribeNixNative nativeAd);
}
