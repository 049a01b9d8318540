// Stand-in for the PribeNix ad SDK: the splash ad's listener.
package com.zhkg.pribenix.listener;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixSplash;

public interface PribeNixSdkSplashListener {
    void onSplashAdFailedToLoad(PribeNixError error);

    void onSplashAdSuccessLoad(PribeNixSplash splash);

    void onAdDisplayed(PribeNixSplash splash);

    void onAdFailedToDisplay(PribeNixSplash splash, PribeNixError error);

    void onAdClicked(PribeNixSplash splash);

    void onAdDismissed(PribeNixSplash splash);
}
