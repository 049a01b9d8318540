/*
 * Robolectric tests cover ToponPlugin through Host. Method calls go to "topon_plugin", and ad
 * events come back on the separate "topon_plugin/callback" channel. events lists the callback
 * method names for one viewId, and data returns the payload of the first callback with a given
 * name. SDK setups are counted from log lines starting with "init". The tests check the event
 * order per format, the geometry of the splash layer, the native view's size reports on
 * "topon_native_ad_size", the banner's event shape, and init retry. They also check the
 * NO_ACTIVITY and INVALID_PARAMS answers, which leave no callbacks and no setup behind.
 */
package com.lanvadex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeView;

import host.Host;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToponPluginTest {
    private static final String CH = "topon_plugin";
    /**
     * Ad events arrive on this channel, apart from the method answers on CH.
     */
    private static final String CB = "topon_plugin/callback";

    private Activity activity;
    private Host host;

    private Host attach(boolean withActivity) {
        // A new activity is built on each attach, so content() reads the activity the plugin was
        // attached to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host(activity, null).attach(withActivity, new ToponPlugin());
        return host;
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.detach();
        }
    }

    private Host.Answer call(String method, Map<String, Object> args) {
        return host.call(CH, method, args);
    }

    private static Map<?, ?> args(MethodCall call) {
        return (Map<?, ?>) call.arguments;
    }

    /** The callback events (method names) sent for viewId, in order. */
    private List<String> events(String viewId) {
        List<String> names = new ArrayList<>();
        for (MethodCall c : host.sentOn(CB)) {
            if (viewId.equals(args(c).get("viewId"))) {
                names.add(c.method);
            }
        }
        return names;
    }

    /** The data of the first callback event named method, whatever its viewId. */
    private Map<?, ?> data(String method) {
        for (MethodCall c : host.sentOn(CB)) {
            if (c.method.equals(method)) {
                return (Map<?, ?>) args(c).get("data");
            }
        }
        // The failure message includes every call the host sent, to show what did arrive.
        throw new AssertionError("no " + method + " in " + host.sent);
    }

    private long atsdkSetUps() {
        // Counts SDK setups as the log lines of that tag that begin with "init".
        return ShadowLog.getLogsForTag("ATSDK").stream().filter(l -> l.msg.startsWith("init")).count();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void initSdkAnswersStatusTrue() {
        attach(true);
        Host.Answer a = call("initSdk", Map.of("appId", "id:key"));
        assertEquals(Map.of("status", true), a.value);
        assertEquals(1, atsdkSetUps());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        attach(true);
        Host.Answer a = call("loadInterstitialAd", Map.of("adId", "inter1", "viewId", "ti"));
        assertTrue(a.answered);
        assertNull(a.errorCode);
        host.run(3);
        assertEquals(List.of("onAdReady", "onAdShow", "onAdClose"), events("ti"));
    }

    @Test
    public void rewardLoadsShowsRewardsOnceAndCloses() throws Exception {
        attach(true);
        Host.Answer a = call("loadRewardAd", Map.of("adId", "reward1", "viewId", "tr", "userId", "u1"));
        assertTrue(a.answered);
        assertNull(a.errorCode);
        host.run(3);
        assertEquals(List.of("onAdReady", "onAdShow", "onReward", "onAdClose"), events("tr"));
    }

    @Test
    public void splashShowsInWhiteLayerOverContentRemovedOnDismiss() throws Exception {
        attach(true);
        int before = content().getChildCount();
        Host.Answer a = call("loadSplashAd", Map.of("adId", "splash1", "viewId", "ts"));
        assertNull(a.errorCode);
        // Running only 0.5 stops after the show but before the close, so the live layer can be
        // inspected.
        host.run(0.5);
        assertEquals(List.of("onAdReady", "onAdShow"), events("ts"));
        assertEquals(before + 1, content().getChildCount());
        // The layer is the child just past the original ones, the one added by the load.
        View layer = content().getChildAt(before);
        assertTrue(layer instanceof FrameLayout);
        assertEquals(Color.WHITE, ((ColorDrawable) layer.getBackground()).getColor());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);
        assertEquals(1, ((ViewGroup) layer).getChildCount()); // the ad shows inside the layer

        // Two more units of run time bring the close, which must detach the layer from the content
        // frame.
        host.run(2);
        assertEquals(List.of("onAdReady", "onAdShow", "onAdClose"), events("ts"));
        assertEquals(before, content().getChildCount());
        assertNull(layer.getParent());
    }

    @Test
    public void splashAfterFailedSplashShowsTheNewAd() throws Exception {
        attach(true);
        // An empty adId makes this first splash fail; the second load must still show, so the
        // failure leaves nothing in its way.
        call("loadSplashAd", Map.of("adId", "", "viewId", "bad"));
        host.run(0.5);
        call("loadSplashAd", Map.of("adId", "splash1", "viewId", "ts"));
        host.run(3);
        assertEquals(List.of("onAdReady", "onAdShow", "onAdClose"), events("ts"));
    }

    @Test
    public void nativeViewHoldsAdAndReportsItsSize() throws Exception {
        attach(true);
        PlatformView v = host.view("topon_native_ad_view", Map.of("posId", "native1", "width", 320.0, "height", 0.0));
        // The id just used by the view created above is one less than the host's next id.
        int platformViewId = host.nextViewId - 1;
        host.run(3);

        ViewGroup container = (ViewGroup) v.getView();
        assertEquals(1, container.getChildCount());
        ATNativeView ad = (ATNativeView) container.getChildAt(0);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        // The ad must lay out with a positive height even though the creation argument asked for
        // height 0.0.
        assertTrue(ad.getHeight() > 0);

        Map<?, ?> ready = data("onAdReady");
        // The onAdReady payload carries the ad view's laid-out pixel size.
        assertEquals(ad.getWidth(), ready.get("width"));
        assertEquals(ad.getHeight(), ready.get("height"));

        List<MethodCall> sizes = host.sentOn("topon_native_ad_size");
        assertFalse(sizes.isEmpty());
        MethodCall last = sizes.get(sizes.size() - 1);
        assertEquals("onAdSizeChanged", last.method);
        assertEquals(platformViewId, args(last).get("viewId"));
        float density = activity.getResources().getDisplayMetrics().density;
        // The last size report gives the height in dp, from the ad's bottom in pixels divided by
        // density: a bottom of 300 px at density 2.0 gives 150.0.
        assertEquals(ad.getBottom() / density, (Double) args(last).get("height"), 0.01);
    }

    @Test
    public void nativeViewDisposedBeforeItsAdLoadsReportsNoSize() throws Exception {
        attach(true);
        // The view is disposed before the host runs, so the ad loads after disposal and no size
        // report may follow.
        host.view("topon_native_ad_view", Map.of("posId", "native1", "width", 320.0, "height", 0.0)).dispose();
        host.run(3);
        assertTrue(host.sentOn("topon_native_ad_size").isEmpty());
    }

    @Test
    public void bannerViewHoldsBannerAndSendsAdEvents() throws Exception {
        attach(true);
        PlatformView v = host.view("topon_banner_ad_view", Map.of("adId", "banner1", "viewId", "tb"));
        host.run(3);

        List<String> banner = new ArrayList<>();
        for (MethodCall c : host.sentOn(CB)) {
            // Every callback in this test has to be an onAdEvent for "tb" of type "bannerAd", with
            // the event name under "event", a different shape from the other formats.
            assertEquals("onAdEvent", c.method);
            assertEquals("tb", args(c).get("viewId"));
            assertEquals("bannerAd", args(c).get("adType"));
            banner.add((String) args(c).get("event"));
        }
        assertEquals(List.of("onAdLoad", "onAdShow"), banner);
        ATBannerView bannerView = (ATBannerView) ((ViewGroup) v.getView()).getChildAt(0);
        assertEquals("Ad", ((TextView) bannerView.getChildAt(0)).getText().toString());
    }

    @Test
    public void everyCallWithoutActivityAnswersNoActivity() throws Exception {
        attach(false);
        // "unknown" also answers NO_ACTIVITY rather than not-implemented, so the activity check
        // comes before method dispatch.
        for (String method : List.of("initSdk", "loadInterstitialAd", "loadRewardAd", "loadSplashAd", "unknown")) {
            Host.Answer a = call(method, Map.of("appId", "id:key", "adId", "a1", "viewId", "v1"));
            assertEquals(method, "NO_ACTIVITY", a.errorCode);
        }
        host.run(2);
        assertTrue(host.sentOn(CB).isEmpty());
        assertEquals(0, atsdkSetUps());
    }

    @Test
    public void missingParamsAnswerInvalidParams() throws Exception {
        attach(true);
        assertEquals("INVALID_PARAMS", call("initSdk", Map.of()).errorCode);
        for (String load : List.of("loadInterstitialAd", "loadRewardAd", "loadSplashAd")) {
            // Each load with an adId but no viewId counts as invalid.
            assertEquals(load, "INVALID_PARAMS", call(load, Map.of("adId", "a1")).errorCode);
        }
        host.run(2);
        assertTrue(host.sentOn(CB).isEmpty());
        assertEquals(0, atsdkSetUps());
    }

    @Test
    public void initSdkSetsUpOnceAndFailedInitCanBeRetried() {
        attach(true);
        // An empty appId answers status false and creates no setup, so a later call with a valid
        // id can still set up.
        assertEquals(Map.of("status", false), call("initSdk", Map.of("appId", "")).value);
        assertEquals(Map.of("status", true), call("initSdk", Map.of("appId", "id:key")).value);
        assertEquals(1, atsdkSetUps());
        // A repeated init answers true again without a second setup.
        assertEquals(Map.of("status", true), call("initSdk", Map.of("appId", "id:key")).value);
        assertEquals(1, atsdkSetUps());
    }

    @Test
    public void eachRewardLoadReportsExactlyOneReward() throws Exception {
        attach(true);
        call("loadRewardAd", Map.of("adId", "reward1", "viewId", "tr"));
        host.run(3);
        call("loadRewardAd", Map.of("adId", "reward1", "viewId", "tr"));
        host.run(3);
        // Two loads on the same viewId give two full sequences with exactly one onReward each.
        assertEquals(List.of("onAdReady", "onAdShow", "onReward", "onAdClose",
                "onAdReady", "onAdShow", "onReward", "onAdClose"), events("tr"));
    }

    @Test
    public void sdkErrorCodeAndMessageReachErrorEvent() throws Exception {
        attach(true);
        call("loadInterstitialAd", Map.of("adId", "", "viewId", "te"));
        host.run(3);
        assertEquals(List.of("onAdError"), events("te"));
        Map<?, ?> d = data("onAdError");
        assertEquals(false, d.get("success"));
        assertEquals(40001, d.get("errorCode"));
        // The error payload carries success false together with the SDK's code and message.
        assertEquals("placement id is empty", d.get("errorMessage"));
    }
}
