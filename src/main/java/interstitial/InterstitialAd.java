/*
 * Wraps one SDK interstitial for each instance, built in setup with this instance as its listener.
 * load and show return at once; the outcome of loading and showing arrives later as callbacks.
 * Every callback is passed on through send under the name of its listener method. Errors are
 * reduced to code and message, and the close event carries isSkip.
 */
package interstitial;

import android.app.Activity;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixInterstitial;
import com.zhkg.pribenix.listener.PribeNixSdkInterstitialListener;
import com.zhkg.pribenix.req.InterstitialPribeNixRequest;
import com.zhkg.pribenix.req.PribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import pribenix.ads.flutter.AdInstanceFactory;
import pribenix.ads.flutter.FormatAdHandler;

/**
 * Interstitial ads on "com.pribenix/interstitial". An instance answers "load" and "show" and sends
 * the SDK's callbacks on "com.pribenix/interstitial.&lt;uniqId&gt;".
 */
public class InterstitialAd extends FormatAdHandler implements PribeNixSdkInterstitialListener {

    /**
     * Null until setup, so load or show on an instance that was not set up throws
     * NullPointerException.
     */
    private PribeNixInterstitial interstitialAd;

    public InterstitialAd() {
        this(null, null);
    }

    public InterstitialAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super("com.pribenix/interstitial", AdInstanceFactory.AdType.Interstitial, activity, flutterPluginBinding);
    }

    @Override
    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
        super.setup(channel, pribeNixRequest, activity);
        // The request must be an InterstitialPribeNixRequest, otherwise ClassCastException.
        interstitialAd = new PribeNixInterstitial(activity, (InterstitialPribeNixRequest) pribeNixRequest, this);
    }

    /** Starts loading; the outcome comes as a callback. */
    public Object load(MethodCall call) {
        interstitialAd.loadInterstitialAd();
        // True only means the load was requested; failure comes as onInterstitialAdFailedToLoad.
        return true;
    }

    /** Answers whether an ad was ready; without one the SDK reports onAdFailedToDisplay. */
    public Object show(MethodCall call) {
        // Read before showing, so the answer reflects the state at the moment the call came in.
        boolean ready = interstitialAd.isAdReady();
        interstitialAd.showInterstitialAd();
        return ready;
    }

    @Override
    public void onInterstitialAdFailedToLoad(PribeNixInterstitial pribeNixInterstitial, PribeNixError error) {
        send("onInterstitialAdFailedToLoad", error(error));
    }

    @Override
    public void onAdFilled(PribeNixInterstitial pribeNixInterstitial) {
        send("onAdFilled", null);
    }

    @Override
    public void onAdDisplayed(PribeNixInterstitial pribeNixInterstitial) {
        send("onAdDisplayed", null);
    }

    @Override
    public void onAdFailedToDisplay(PribeNixInterstitial pribeNixInterstitial, PribeNixError error) {
        send("onAdFailedToDisplay", error(error));
    }

    @Override
    public void onAdClicked(PribeNixInterstitial pribeNixInterstitial) {
        send("onAdClicked", null);
    }

    @Override
    public void onAdDismissed(PribeNixInterstitial pribeNixInterstitial) {
        send("onAdDismissed", null);
    }

    @Override
    public void onAdCached(PribeNixInterstitial pribeNixInterstitial) {
        send("onAdCached", null);
    }

    @Override
    public void onAdSkipped(PribeNixInterstitial pribeNixInterstitial) {
        send("onAdSkipped", null);
    }

    @Override
    public void onAdClosed(PribeNixInterstitial pribeNixInterstitial, boolean isSkip) {
        // Sends for example {"isSkip": true} when the user skipped.
        send("onAdClosed", Collections.singletonMap("isSkip", isSkip));
    }
}
