/*
 * Wraps one SDK native ad for each instance, with loading and showing split apart. loadInto
 * records the container and the config and starts the load. The success callback then shows the ad
 * in the recorded container. destroy releases the SDK ad and forgets the container, so a load that
 * finishes after the view is disposed only reports success and shows nothing.
 */
package com.zhkg.pribenix_ads_plugin.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixNative;
import com.zhkg.pribenix.listener.PribeNixSdkNativeListener;
import com.zhkg.pribenix.req.NativePribeNixRequest;
import com.zhkg.pribenix.req.PribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import pribenix.ads.flutter.AdInstanceFactory;
import pribenix.ads.flutter.FormatAdHandler;

/**
 * Native feed ads on "com.pribenix/native". An instance loads and renders into the container of its
 * FeedAdView and sends the SDK's callbacks on "com.pribenix/native.&lt;uniqId&gt;".
 */
public class FeedAd extends FormatAdHandler implements PribeNixSdkNativeListener {

    private NativePribeNixRequest request;
    private PribeNixNative nativeAd;
    /**
     * Set by loadInto and cleared by destroy; it tells onNativeAdSuccessLoad where to render.
     */
    private ViewGroup container;
    /**
     * Held until the load succeeds, then passed unchanged to showNativeAd.
     */
    private JSONObject nativeCustomViewConfig;

    public FeedAd() {
        this(null, null);
    }

    public FeedAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super("com.pribenix/native", AdInstanceFactory.AdType.Native, activity, flutterPluginBinding);
    }

    @Override
    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
        super.setup(channel, pribeNixRequest, activity);
        request = (NativePribeNixRequest) pribeNixRequest;
        nativeAd = new PribeNixNative(activity, request, this);
    }

    /**
     * Loads the ad, which renders on load into the container with the custom view config; after a
     * destroy (a view made again) with a new SDK ad.
     */
    public void loadInto(ViewGroup container, JSONObject nativeCustomViewConfig) {
        // Recorded before the load starts, so a success callback for this load finds the
        // container.
        this.container = container;
        this.nativeCustomViewConfig = nativeCustomViewConfig;
        if (nativeAd == null) {
            nativeAd = new PribeNixNative(activity, request, this);
        }
        nativeAd.loadNativeAd();
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // Prevents a late success callback from rendering into a disposed view.
        container = null;
    }

    @Override
    public void onNativeAdFailedToLoad(PribeNixError error) {
        send("onNativeAdFailedToLoad", error(error));
    }

    @Override
    public void onNativeAdSuccessLoad(PribeNixNative pribeNixNative) {
        // Success is reported before rendering, even when there is no container to render into.
        send("onNativeAdSuccessLoad", null);
        if (container != null) {
            // Renders with the ad object handed back by the callback rather than the nativeAd
            // field, which destroy may already have cleared.
            pribeNixNative.showNativeAd(container, nativeCustomViewConfig);
        }
    }

    @Override
    public void onAdDisplayed(PribeNixNative pribeNixNative) {
        send("onAdDisplayed", null);
    }

    @Override
    public void onAdClicked(PribeNixNative pribeNixNative) {
        send("onAdClicked", null);
    }
}
