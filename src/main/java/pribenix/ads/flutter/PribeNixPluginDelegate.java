/*
 * Links the Flutter plugin to the PribeNix SDK. On attach it creates the five ad-type objects,
 * attaches each one to the engine, and registers the banner and native view factories; on detach
 * it detaches them in the same order. onMethodCall handles "init", which starts the SDKs and
 * passes the unit ids to PribeNixAdManager for hourly preloading, and "setGDPRStatus". Every other
 * method is answered as not implemented. onAttachedToActivity must run before
 * onDetachedFromActivity, because the detach step uses the fields that the attach step sets.
 */
package pribenix.ads.flutter;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.zhkg.pribenix.PribeNixSdk;
import com.zhkg.pribenix.enums.ConsentStatus;
import com.zhkg.pribenix.utils.PribeNixLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class PribeNixPluginDelegate implements MethodChannel.MethodCallHandler {

    private final String TAG = "PribeNixAdsPluginDelegate";

    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;

    private reward.RewardVideoAd rewardVideoAd;
    private interstitial.InterstitialAd interstitialAd;
    private splash.SplashAd splashAd;
    private com.zhkg.pribenix_ads_plugin.banner.BannerAd bannerAd;
    private com.zhkg.pribenix_ads_plugin.feed.FeedAd nativeAd;

    /**
     * The activity is captured here once; later steps use this Activity rather than the one in an
     * ActivityPluginBinding.
     */
    public PribeNixPluginDelegate(FlutterPlugin.FlutterPluginBinding flutterPluginBinding, Activity activity) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }

    private static TTAdConfig buildConfig(String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useMediation(true)
                .supportMultiProcess(true)
                .build();
    }

    /**
     * The binding parameter is not read; each ad object gets the constructor's activity and the
     * engine binding.
     */
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        rewardVideoAd = new reward.RewardVideoAd(activity, flutterPluginBinding);
        rewardVideoAd.onAttachedToEngine();

        interstitialAd = new interstitial.InterstitialAd(activity, flutterPluginBinding);
        interstitialAd.onAttachedToEngine();

        splashAd = new splash.SplashAd(activity, flutterPluginBinding);
        splashAd.onAttachedToEngine();

        bannerAd = new com.zhkg.pribenix_ads_plugin.banner.BannerAd(activity, flutterPluginBinding);
        bannerAd.onAttachedToEngine();

        nativeAd = new com.zhkg.pribenix_ads_plugin.feed.FeedAd(activity, flutterPluginBinding);
        nativeAd.onAttachedToEngine();
        // The banner and native ad objects double as handlers for the view factories, which fetch
        // each ad through their getAdInstance.
        PlatformViewRegistry platformViewRegistry = flutterPluginBinding.getPlatformViewRegistry();
        platformViewRegistry.registerViewFactory("flutter_pribenix_ads_banner", new AdPlatformViewFactory("flutter_pribenix_ads_banner", bannerAd, activity));
        platformViewRegistry.registerViewFactory("flutter_pribenix_ads_native", new AdPlatformViewFactory("flutter_pribenix_ads_native", nativeAd, activity));
    }

    public void onDetachedFromActivity() {
        rewardVideoAd.onDetachedFromEngine();
        interstitialAd.onDetachedFromEngine();

        splashAd.onDetachedFromEngine();

        bannerAd.onDetachedFromEngine();

        nativeAd.onDetachedFromEngine();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Arguments are read with call.argument, which expects map-shaped arguments; keys that are
        // absent give null.
        if (call.method.equals("init")) {
            String appId = call.argument("appId");
            String rewardId = call.argument("rewardId");
            String interstitialId = call.argument("interstitialId");
            String fullScreenId = call.argument("fullScreenId");
            String userId = call.argument("userId");

            // SdkInitializer runs first with the application context; the PribeNix flags are then
            // set before initialize is called with appId.
            SdkInitializer.getInstance().init(activity.getApplicationContext());
            PribeNixSdk pribenixSdk = PribeNixSdk.getInstance();
            pribenixSdk.setAdultContentEnabled(true);
            pribenixSdk.setPersonalizedAdvertisingEnabled(true);
            pribenixSdk.setDebugEnabled(true);
            // The cast holds because an Activity's getApplicationContext returns its Application.
            pribenixSdk.initialize((Application) activity.getApplicationContext(), appId);

            PribeNixLog.d("rewardId: " + rewardId);
            PribeNixLog.d("interstitialId: " + interstitialId);
            PribeNixLog.d("fullScreenId: " + fullScreenId);
            PribeNixLog.d("userId: " + userId);

            // Starts the hourly preloading; if all three ids are empty, only the activity is
            // stored and nothing loads.
            PribeNixAdManager.getInstance().configure(rewardId, interstitialId, fullScreenId, userId, activity);
            // Replies as soon as initialize has been called, without waiting for any SDK callback.
            result.success(null);
        } else if (call.method.equals("setGDPRStatus")) {
            String status = call.argument("status");
            // Only the string "1" sets consent to ACCEPT; any other value, including null, leaves
            // the status as it was but still replies with success.
            if ("1".equals(status)) {
                PribeNixSdk.getInstance().setGDPRStatus(ConsentStatus.ACCEPT);
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
