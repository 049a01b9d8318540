// Stand-in for the Dalvovex ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.dalvovex.sspad.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.dalvovex.sspad.sdk.bean.AdInfo;
import com.dalvovex.sspad.sdk.listener.YLAdLoadAdapter;
import com.dalvovex.sspad.sdk.listener.YLRewardAdAdapter;

import java.util.Collections;

import adstub.StubAds;

public final class YLAdSdk {
    private static final String TAG = "YLAdSdk";
    public static final int ERROR_EMPTY_ID = 40001;

    private YLAdSdk() {
    }

    /** An empty media id leaves the SDK as it was and logs the failure. */
    public static void init(Context context, String mediaId, boolean debug) {
        if (StubAds.isEmpty(mediaId)) {
            Log.e(TAG, "init failed: empty mediaId");
            return;
        }
        Log.i(TAG, "init mediaId=" + mediaId + " debug=" + debug);
    }

    /** Answers later; false (and onError) when the id is empty. */
    private static boolean start(String format, String adId, YLAdLoadAdapter listener) {
        StubAds.logLoad(TAG, format, adId);
        if (StubAds.isEmpty(adId)) {
            StubAds.later(() -> listener.onError(ERROR_EMPTY_ID, "empty ad id"));
            return false;
        }
        return true;
    }

    public static void loadInteractionAd(Activity activity, String adId, YLAdLoadAdapter listener) {
        if (start("interstitial", adId, listener)) {
            loadFullScreen(activity, null, adId, listener);
        }
    }

    public static void loadSplashAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        if (start("splash", adId, listener)) {
            loadFullScreen(activity, container, adId, listener);
        }
    }

    private static void loadFullScreen(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        AdInfo info = new AdInfo(adId);
        StubAds.later(() -> {
            listener.onAdLoad(info);
            StubAds.showFullScreen(activity, container, () -> listener.onAdShow(info), null,
                    () -> listener.onAdClose(info));
        });
    }

    public static void loadExpressAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        if (start("express", adId, listener)) {
            AdInfo info = new AdInfo(adId);
            StubAds.later(() -> {
                StubAds.fillContainer(container, 0, 0);
                listener.onAdLoad(info);
                listener.onAdShow(info);
            });
        }
    }

    public static void loadRewardAd(Activity activity, String adId, YLRewardAdAdapter listener) {
        if (start("reward", adId, listener)) {
            AdInfo info = new AdInfo(adId);
            StubAds.later(() -> {
                listener.onAdLoad(info);
                StubAds.showFullScreen(activity, null, () -> listener.onAdStart(info), () -> {
                    listener.onAdEnd(info);
                    listener.onReward(info, true, Collections.emptyMap());
                }, () -> listener.onAdClose(info));
            });
        }
    }
}
