// Stand-in for the PribeNix ad SDK: the interstitial ad's listener.
package com.zhkg.pribenix.listener;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixInterstitial;

public interface PribeNixSdkInterstitialListener {
    void onInterstitialAdFailedToLoad(PribeNixInterstitial interstitial, PribeNixError error);

    void onAdFilled(PribeNixInterstitial interstitial);

    void onAdDisplayed(PribeNixInterstitial interstitial);

    void onAdFailedToDisplay(PribeNixInterstitial interstitial, PribeNixError error);

    void onAdClicked(PribeNixInterstitial interstitial);

    void onAdDismissed(PribeNixInterstitial interstitial);

    void onAdCached(PribeNixInterstitial interstitial);

    void onAdSkipped(PribeNixInterstitial interstitial);

    void onAdClosed(PribeNixInterstitial interstitial, boolean isSkip);
}
