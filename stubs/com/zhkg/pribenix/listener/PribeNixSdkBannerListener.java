// Stand-in for the PribeNix ad SDK: the banner ad's listener.
package com.zhkg.pribenix.listener;

import com.zhkg.pribenix.PribeNixBanner;
import com.zhkg.pribenix.PribeNixError;

public interface PribeNixSdkBannerListener {
    void onBannerAdFailedToLoad(PribeNixError error);

    void onBannerAdSuccessLoad(PribeNixBanner banner);

    void onAdDisplayed(PribeNixBanner banner);

    void onAdClicked(PribeNixBanner banner);
}
