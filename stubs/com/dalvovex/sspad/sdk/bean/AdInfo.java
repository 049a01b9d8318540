// Stand-in for the Dalvovex ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.dalvovex.sspad.sdk.bean;

public class AdInfo {
    private final String adId;

    public AdInfo(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
