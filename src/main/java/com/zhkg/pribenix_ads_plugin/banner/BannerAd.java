/*
 * Wraps one SDK banner for each ad instance. setup stores the channel and builds the banner with
 * this instance as its listener. loadInto loads the banner into a view's container. destroy
 * releases it and clears the field, so a later loadInto builds a new banner from the kept request.
 * Each listener callback is passed on through send, with errors reduced to their code and message.
 */
package com.zhkg.pribenix_ads_plugin.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.zhkg.pribenix.PribeNixBanner;
import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.listener.PribeNixSdkBannerListener;
import com.zhkg.pribenix.req.BannerPribeNixRequest;
import com.zhkg.pribenix.req.PribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import pribenix.ads.flutter.AdInstanceFactory;
import pribenix.ads.flutter.FormatAdHandler;

/**
 * Banner ads on "com.pribenix/banner". An instance loads into the container of its BannerAdView and
 * sends the SDK's callbacks on "com.pribenix/banner.&lt;uniqId&gt;".
 */
public class BannerAd extends FormatAdHandler implements PribeNixSdkBannerListener {

    /**
     * Kept after setup so that loadInto can build the banner again after a destroy.
     */
    private BannerPribeNixRequest request;
    /**
     * Null after destroy, which is the condition loadInto checks.
     */
    private PribeNixBanner bannerAd;

    public BannerAd() {
        // Instance form: no activity or binding here; setup supplies the channel and the activity
        // later.
        this(null, null);
    }

    public BannerAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super("com.pribenix/banner", AdInstanceFactory.AdType.Banner, activity, flutterPluginBinding);
    }

    @Override
    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
        super.setup(channel, pribeNixRequest, activity);
        // The request must be a BannerPribeNixRequest; any other request type throws
        // ClassCastException.
        request = (BannerPribeNixRequest) pribeNixRequest;
        bannerAd = new PribeNixBanner(activity, request, this);
    }

    /** Loads the banner into the container; after a destroy (a view made again) with a new SDK ad. */
    public void loadInto(ViewGroup container) {
        if (bannerAd == null) {
            bannerAd = new PribeNixBanner(activity, request, this);
        }
        bannerAd.loadBannerAd(container);
    }

    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            // Cleared so that a second destroy does nothing and the next loadInto makes a new
            // banner.
            bannerAd = null;
        }
    }

    @Override
    public void onBannerAdFailedToLoad(PribeNixError error) {
        // Sends the error as {code, message}.
        send("onBannerAdFailedToLoad", error(error));
    }

    @Override
    public void onBannerAdSuccessLoad(PribeNixBanner pribeNixBanner) {
        send("onBannerAdSuccessLoad", null);
    }

    @Override
    public void onAdDisplayed(PribeNixBanner pribeNixBanner) {
        send("onAdDisplayed", null);
    }

    @Override
    public void onAdClicked(PribeNixBanner pribeNixBanner) {
        send("onAdClicked", null);
    }
}
