// Stand-in for the Dalvovex ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.dalvovex.sspad.sdk.listener;

import com.dalvovex.sspad.sdk.bean.AdInfo;

public class YLAdLoadAdapter {
    public void onAdLoad(AdInfo info) {
    }

    public void onAdShow(AdInfo info) {
    }

    public void onAdClick(AdInfo info) {
    }

    public void onAdClose(AdInfo info) {
    }

    public void onError(int code, String msg) {
    }
}
