// Stand-in for the PribeNix ad SDK: the reward ad.
package com.zhkg.pribenix;

import android.app.Activity;

import adstub.StubAds;

import com.zhkg.pribenix.listener.PribeNixSdkRewardListener;
import com.zhkg.pribenix.req.RewardPribeNixRequest;

public class PribeNixReward {
    private final Activity activity;
    private final RewardPribeNixRequest request;
    private final PribeNixSdkRewardListener listener;
    private boolean ready;

    public PribeNixReward(Activity activity, RewardPribeNixRequest request, PribeNixSdkRewardListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadRewardAd() {
        String pid = request.getPid();
        StubAds.logLoad("PribeNix", "reward", pid);
        StubAds.later(() -> {
            if (StubAds.isEmpty(pid)) {
                listener.onRewardAdFailedToLoad(PribeNixError.emptyId());
                return;
            }
            ready = true;
            listener.onRewardedAdSuccessLoad(this);
            listener.onRewardedAdCached(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** The reward is the dismissal with isSkip false; one show uses the loaded ad up. */
    public void showRewardAd() {
        if (!ready) {
            listener.onAdFailedToDisplay(this, PribeNixError.notReady());
            return;
        }
        ready = false;
        StubAds.showFullScreen(activity, null, () -> listener.onAdDisplayed(this), null,
                () -> listener.onRewardedAdDismissed(this, false));
    }
}
