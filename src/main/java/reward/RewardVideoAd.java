/*
 * Wraps one SDK reward ad for each instance, built in setup with this instance as its listener.
 * load and show return at once, and the outcome arrives as callbacks. Each callback is passed on
 * through send under the name of its listener method. Errors are reduced to code and message, and
 * the dismiss event carries isSkip.
 */
package reward;

import android.app.Activity;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixReward;
import com.zhkg.pribenix.listener.PribeNixSdkRewardListener;
import com.zhkg.pribenix.req.PribeNixRequest;
import com.zhkg.pribenix.req.RewardPribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import pribenix.ads.flutter.AdInstanceFactory;
import pribenix.ads.flutter.FormatAdHandler;

/**
 * Reward ads on "com.pribenix/reward". An instance answers "load" and "show" and sends the SDK's
 * callbacks on "com.pribenix/reward.&lt;uniqId&gt;".
 */
public class RewardVideoAd extends FormatAdHandler implements PribeNixSdkRewardListener {

    /**
     * Null until setup, so load or show on an instance that was not set up throws
     * NullPointerException.
     */
    private PribeNixReward rewardAd;

    public RewardVideoAd() {
        this(null, null);
    }

    public RewardVideoAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super("com.pribenix/reward", AdInstanceFactory.AdType.Reward, activity, flutterPluginBinding);
    }

    @Override
    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
        super.setup(channel, pribeNixRequest, activity);
        // The request must be a RewardPribeNixRequest, otherwise ClassCastException.
        rewardAd = new PribeNixReward(activity, (RewardPribeNixRequest) pribeNixRequest, this);
    }

    /** Starts loading; the outcome comes as a callback. */
    public Object load(MethodCall call) {
        rewardAd.loadRewardAd();
        // True only means the load was requested; failure comes as onRewardAdFailedToLoad.
        return true;
    }

    /** Answers whether an ad was ready; without one the SDK reports onAdFailedToDisplay. */
    public Object show(MethodCall call) {
        // Read before showing, so the answer reflects readiness at the moment of the call.
        boolean ready = rewardAd.isReady();
        rewardAd.showRewardAd();
        return ready;
    }

    @Override
    public void onRewardAdFailedToLoad(PribeNixError error) {
        send("onRewardAdFailedToLoad", error(error));
    }

    @Override
    public void onRewardedAdSuccessLoad(PribeNixReward pribeNixReward) {
        send("onRewardedAdSuccessLoad", null);
    }

    @Override
    public void onRewardedAdCached(PribeNixReward pribeNixReward) {
        send("onRewardedAdCached", null);
    }

    @Override
    public void onAdDisplayed(PribeNixReward pribeNixReward) {
        send("onAdDisplayed", null);
    }

    @Override
    public void onAdFailedToDisplay(PribeNixReward pribeNixReward, PribeNixError error) {
        send("onAdFailedToDisplay", error(error));
    }

    @Override
    public void onAdClicked(PribeNixReward pribeNixReward) {
        send("onAdClicked", null);
    }

    @Override
    public void onRewardedAdDismissed(PribeNixReward pribeNixReward, boolean isSkip) {
        // Sends for example {"isSkip": false} when the user did not skip.
        send("onRewardedAdDismissed", Collections.singletonMap("isSkip", isSkip));
    }
}
