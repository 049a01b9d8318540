// Stand-in for the Velderio ad SDK: one client per ad request; answers later with placeholder ads.
package com.velderio.ssp.ad.core;

import android.app.Activity;
import android.view.ViewGroup;

import adstub.StubAds;
import com.velderio.ssp.ad.bean.SSPAd;
import com.velderio.ssp.ad.listener.AdLoadAdapter;
import com.velderio.ssp.ad.listener.RewardVideoAdAdapter;

public class AdClient {
    private static final String SDK = "VelderioSSP";
    private static final int ERROR_EMPTY_ID = -1;
    private static final String EMPTY_ID_MESSAGE = "ad id is empty";
    private static final int REWARD_TYPE = 1;

    private final Activity activity;
    private boolean released;

    public AdClient(Activity activity) {
        this.activity = activity;
    }

    /** In-view banner into the container, at the default size. */
    public void requestBannerAd(ViewGroup container, String adId, AdLoadAdapter listener) {
        requestInView("banner", container, adId, listener);
    }

    /** In-view express (native template) ad into the container, at the default size. */
    public void requestExpressAd(ViewGroup container, String adId, AdLoadAdapter listener) {
        requestInView("express", container, adId, listener);
    }

    /** Interstitial: shown over the activity on load, then dismissed. */
    public void requestInteractionAd(String adId, AdLoadAdapter listener) {
        if (start("interstitial", adId, listener)) {
            SSPAd ad = new SSPAd();
            later(() -> StubAds.showFullScreen(activity, null, () -> listener.onAdShow(ad), null,
                    () -> later(() -> listener.onAdDismiss(ad))));
        }
    }

    /** Reward video: loaded, then shown over the activity at once (the caller has no show call). */
    public void requestRewardAd(String adId, RewardVideoAdAdapter listener) {
        StubAds.logLoad(SDK, "reward", adId);
        if (StubAds.isEmpty(adId)) {
            later(() -> listener.loadRewardAdFail(EMPTY_ID_MESSAGE));
            return;
        }
        later(() -> {
            listener.loadRewardAdSuc(new SSPAd());
            listener.loadRewardVideoSuc();
            StubAds.showFullScreen(activity, null, listener::startPlayRewardVideo, () -> {
                listener.onReward(REWARD_TYPE);
                listener.playRewardVideoCompleted(REWARD_TYPE);
            }, () -> later(listener::rewardVideoClosed));
        });
    }

    /** Splash: a full-screen placeholder in the given container, then dismissed. */
    public void requestSplashAd(ViewGroup container, String adId, AdLoadAdapter listener) {
        if (start("splash", adId, listener)) {
            SSPAd ad = new SSPAd();
            later(() -> {
                listener.onAdLoad(ad);
                StubAds.showFullScreen(activity, container, () -> listener.onAdShow(ad), null,
                        () -> later(() -> listener.onAdDismiss(ad)));
            });
        }
    }

    /** After this the client reports nothing more. */
    public void release() {
        released = true;
    }

    private void requestInView(String format, ViewGroup container, String adId, AdLoadAdapter listener) {
        if (start(format, adId, listener)) {
            SSPAd ad = new SSPAd();
            later(() -> {
                StubAds.fillContainer(container, 0, 0);
                listener.onAdLoad(ad);
                listener.onAdShow(ad);
            });
        }
    }

    /** Logs the load; an empty id fails later through onError and gives false. */
    private boolean start(String format, String adId, AdLoadAdapter listener) {
        StubAds.logLoad(SDK, format, adId);
        if (StubAds.isEmpty(adId)) {
            later(() -> listener.onError(ERROR_EMPTY_ID, EMPTY_ID_MESSAGE));
            return false;
        }
        return true;
    }

    /** Runs the step later on the main looper, unless the client has been released by then. */
    private void later(Runnable step) {
        StubAds.later(() -> {
            if (!released) {
                step.run();
            }
        });
    }
}
