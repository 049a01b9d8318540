package com.zhkg.pribenix_ads_plugin.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformView;

import pribenix.ads.flutter.BaseAdHandler;

/**
 * The "flutter_pribenix_ads_banner" view: its instance's banner loads into it when it is created.
 * Without an instance (an unknown uniqId) it stays empty.
 */
public class BannerAdView implements PlatformView {

    private final FrameLayout container;
    private final BannerAd bannerAd;

    public BannerAdView(Activity activity, BaseAdHandler adInstance) {
        container = new FrameLayout(activity);
        bannerAd = (BannerAd) adInstance;
        if (bannerAd != null) {
            bannerAd.loadInto(container);
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        container.removeAllViews();
    }
}
