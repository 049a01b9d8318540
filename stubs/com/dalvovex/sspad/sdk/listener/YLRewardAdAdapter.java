// Stand-in for the Dalvovex ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.dalvovex.sspad.sdk.listener;

import com.dalvovex.sspad.sdk.bean.AdInfo;

import java.util.Map;

public class YLRewardAdAdapter extends YLAdLoadAdapter {
    public void onAdStart(AdInfo info) {
    }

    public void onAdEnd(AdInfo info) {
    }

    public void onReward(AdInfo info, boolean rewardVerify, Map<String, Object> extra) {
    }
}
