/*
 * Shows splash ads for Flutter callers. setup casts the request to a splash request and builds the
 * SDK splash object with this instance as its listener. load then lays a white FrameLayout over
 * the activity's content view and starts loading. Each SDK callback is forwarded through send
 * under its own name. A successful load shows the ad in the current container, while a load error,
 * a display error or a dismissal removes the container. setup has to run before load, because load
 * reads request and splashAd.
 */
package splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixSplash;
import com.zhkg.pribenix.listener.PribeNixSdkSplashListener;
import com.zhkg.pribenix.req.PribeNixRequest;
import com.zhkg.pribenix.req.SplashPribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import pribenix.ads.flutter.AdInstanceFactory;
import pribenix.ads.flutter.FormatAdHandler;

/**
 * Splash ads on "com.pribenix/splash". An instance answers "load": the ad loads and shows in a
 * container laid over the activity's content, which goes again on dismiss or error. Callbacks go
 * on "com.pribenix/splash.&lt;uniqId&gt;".
 */
public class SplashAd extends FormatAdHandler implements PribeNixSdkSplashListener {

    /**
     * Set in setup; load reads its size options from it.
     */
    private SplashPribeNixRequest request;
    private PribeNixSplash splashAd;
    /**
     * The overlay for the current load, or null once removeContainer has run.
     */
    private FrameLayout container;

    public SplashAd() {
        this(null, null);
    }

    public SplashAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super("com.pribenix/splash", AdInstanceFactory.AdType.Splash, activity, flutterPluginBinding);
    }

    @Override
    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
        super.setup(channel, pribeNixRequest, activity);
        // Any request that is not a SplashPribeNixRequest makes this cast throw
        // ClassCastException.
        request = (SplashPribeNixRequest) pribeNixRequest;
        // Passing this as the listener is what routes the SDK's events to the callback methods
        // below.
        splashAd = new PribeNixSplash(activity, request, this);
    }

    /**
     * Lays a white container over the activity's content, sized by the request's "ad_key_width" and
     * "ad_key_height" where set (else full screen), and starts loading; the ad shows there on load.
     */
    public Object load(MethodCall call) {
        // Any overlay from an earlier load is removed first, so repeated loads do not stack
        // containers over the content.
        removeContainer();
        // Values of 0 or less fall back to MATCH_PARENT, and LayoutParams take pixels: width 0
        // with height 600 gives a full-width container 600 px high.
        int width = request.getIntOption("ad_key_width");
        int height = request.getIntOption("ad_key_height");
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        // The container is added as the last child of the content frame, so it draws above the
        // app's own views.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        // The answer is true as soon as loading starts; the outcome arrives later through the
        // listener callbacks.
        splashAd.loadSplashAd();
        return true;
    }

    /**
     * When the container is missing or already detached, the view tree is left alone, but the
     * field is still cleared.
     */
    private void removeContainer() {
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
    }

    @Override
    public void onSplashAdFailedToLoad(PribeNixError error) {
        send("onSplashAdFailedToLoad", error(error));
        removeContainer();
    }

    @Override
    public void onSplashAdSuccessLoad(PribeNixSplash pribeNixSplash) {
        send("onSplashAdSuccessLoad", null);
        // The container is null if removeContainer ran after this load began, and in that case the
        // ad is not shown.
        if (container != null) {
            pribeNixSplash.showSplashAd(container);
        }
    }

    @Override
    public void onAdDisplayed(PribeNixSplash pribeNixSplash) {
        send("onAdDisplayed", null);
    }

    @Override
    public void onAdFailedToDisplay(PribeNixSplash pribeNixSplash, PribeNixError error) {
        send("onAdFailedToDisplay", error(error));
        removeContainer();
    }

    @Override
    public void onAdClicked(PribeNixSplash pribeNixSplash) {
        send("onAdClicked", null);
    }

    @Override
    public void onAdDismissed(PribeNixSplash pribeNixSplash) {
        send("onAdDismissed", null);
        // Removing the container here brings the content frame back to its child count from before
        // load.
        removeContainer();
    }
}
