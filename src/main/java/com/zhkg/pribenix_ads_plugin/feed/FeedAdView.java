package com.zhkg.pribenix_ads_plugin.feed;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformView;

import org.json.JSONObject;

import pribenix.ads.flutter.BaseAdHandler;

/**
 * The "flutter_pribenix_ads_native" view: its instance's native ad loads and renders into it, with
 * the nativeCustomViewConfig, when it is created. Without an instance (an unknown uniqId) it stays
 * empty.
 */
public class FeedAdView implements PlatformView {

    private final FrameLayout container;
    private final FeedAd feedAd;

    public FeedAdView(Activity activity, BaseAdHandler adInstance, JSONObject nativeCustomViewConfig) {
        container = new FrameLayout(activity);
        feedAd = (FeedAd) adInstance;
        if (feedAd != null) {
            feedAd.loadInto(container, nativeCustomViewConfig);
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        if (feedAd != null) {
            feedAd.destroy();
        }
        container.removeAllViews();
    }
}
