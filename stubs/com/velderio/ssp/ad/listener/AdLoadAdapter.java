// Stand-in for the Velderio ad SDK: listener of banner, interstitial, express and splash ads.
package com.velderio.ssp.ad.listener;

import com.velderio.ssp.ad.bean.SSPAd;

/** Empty bodies; callers override what they need. */
public class AdLoadAdapter {
    public void onAdLoad(SSPAd ad) {
    }

    public void onAdShow(SSPAd ad) {
    }

    public void onAdClick(SSPAd ad) {
    }

    public void onAdDismiss(SSPAd ad) {
    }

    public void onError(int code, String message) {
    }
}
