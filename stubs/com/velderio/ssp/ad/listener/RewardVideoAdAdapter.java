// Stand-in for the Velderio ad SDK: listener of reward video ads.
package com.velderio.ssp.ad.listener;

import com.velderio.ssp.ad.bean.SSPAd;

/** Empty bodies; callers override what they need. */
public class RewardVideoAdAdapter {
    public void loadRewardAdSuc(SSPAd ad) {
    }

    public void loadRewardAdFail(String message) {
    }

    public void loadRewardVideoFail(int what, int extra) {
    }

    public void loadRewardVideoSuc() {
    }

    public void startPlayRewardVideo() {
    }

    public void rewardVideoClosed() {
    }

    public void onReward(int type) {
    }

    public void rewardVideoClick() {
    }

    public void playRewardVideoCompleted(int type) {
    }
}
