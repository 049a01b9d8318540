// Stand-in for the PribeNix ad SDK: the reward ad's listener.
package com.zhkg.pribenix.listener;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixReward;

public interface PribeNixSdkRewardListener {
    void onRewardAdFailedToLoad(PribeNixError error);

    void onRewardedAdSuccessLoad(PribeNixReward reward);

    void onRewardedAdCached(PribeNixReward reward);

    void onAdDisplayed(PribeNixReward reward);

    void onAdFailedToDisplay(PribeNixReward reward, PribeNixError error);

    void onAdClicked(PribeNixReward reward);

    /** isSkip false: the ad was watched to the end and the reward is earned. */
    void onRewardedAdDismissed(PribeNixReward reward, boolean isSkip);
}
