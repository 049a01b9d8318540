/*
 * Robolectric tests exercise VelderioPlugin over "velderio_plugin" through Host, with native sizes
 * reported on "velderio_native_ad_size". The helpers filter "onAdCallback" calls by type and, if
 * given, viewId, and list their actions. The init tests first reset the singleton manager's flag
 * by reflection, so their results do not depend on test order. The tests cover init and login
 * answers, the splash overlay, event orders for reward, interstitial, banner and native ads,
 * native height reports, NO_ACTIVITY answers, and SDK errors delivered as onError events.
 */
package com.velderio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import host.Host;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelderioPluginTest {
    private static final String CH = "velderio_plugin";
    private static final String SIZE_CH = "velderio_native_ad_size";

    /**
     * A new test instance, and so a new activity, is built for every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Host host;

    private Host attach(boolean withActivity) {
        host = new Host(activity, null).attach(withActivity, new VelderioPlugin());
        return host;
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.detach();
        }
    }

    /** The actions of the onAdCallback events of that type (and viewId, when given), in order. */
    private List<String> actions(String type, String viewId) {
        List<String> out = new ArrayList<>();
        for (Map<?, ?> e : events(type, viewId)) {
            out.add((String) e.get("action"));
        }
        return out;
    }

    private List<Map<?, ?>> events(String type, String viewId) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (MethodCall c : host.sentOn(CH)) {
            Map<?, ?> a = (Map<?, ?>) c.arguments;
            // A null viewId matches any viewId; the banner test uses this because its creation
            // arguments carry no viewId.
            if (c.method.equals("onAdCallback") && type.equals(a.get("type"))
                    && (viewId == null || viewId.equals(a.get("viewId")))) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * VelderioAdManager is a Kotlin object whose init flag outlives a test (detach does not reset
     * it), so the init tests start from a known state through the private field.
     */
    private static void resetInit() throws Exception {
        Field f = VelderioAdManager.class.getDeclaredField("isInitialized");
        f.setAccessible(true);
        // The flag is set on the object's single INSTANCE; renaming the field makes
        // getDeclaredField throw, so the init tests fail.
        f.set(VelderioAdManager.INSTANCE, false);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void initSdk() throws Exception {
        resetInit();
        Host.Answer a = attach(true).call(CH, "initSdk",
                Map.of("appId", "v1", "channel", "ch1", "isDebug", true));
        assertEquals(Map.of("status", true, "message", "success"), a.value);
    }

    @Test
    public void initSdkFailsOnEmptyAppIdThenCanBeRetriedAndSetsUpOnlyOnce() throws Exception {
        resetInit();
        attach(true);
        // An empty appId answers status false with a non-empty message.
        Map<?, ?> failed = (Map<?, ?>) host.call(CH, "initSdk", Map.of("appId", "")).value;
        assertEquals(false, failed.get("status"));
        assertNotNull(failed.get("message"));
        assertFalse(((String) failed.get("message")).isEmpty());

        assertEquals(Map.of("status", true, "message", "success"),
                host.call(CH, "initSdk", Map.of("appId", "v1")).value);
        // The third call answers status true with "already initialized" instead of setting up
        // again.
        assertEquals(Map.of("status", true, "message", "already initialized"),
                host.call(CH, "initSdk", Map.of("appId", "v1")).value);
    }

    @Test
    public void login() throws Exception {
        Host.Answer a = attach(true).call(CH, "login", Map.of("userId", "user42"));
        // The answer is read only after the host has run, so it may arrive later than the call.
        host.run(2);
        assertEquals(Map.of("status", true, "uid", "user42"), a.value);
    }

    @Test
    public void loginFailsOnEmptyUserId() throws Exception {
        Host.Answer a = attach(true).call(CH, "login", Map.of("userId", ""));
        host.run(2);
        Map<?, ?> v = (Map<?, ?>) a.value;
        assertEquals(false, v.get("status"));
        assertTrue(v.get("message") instanceof String && !((String) v.get("message")).isEmpty());
    }

    @Test
    public void splashShowsInFullScreenContainerRemovedOnDismiss() throws Exception {
        attach(true);
        int before = content().getChildCount();
        Host.Answer a = host.call(CH, "loadSplashAd", Map.of("adId", "vs1", "viewId", "vs"));
        assertEquals(true, a.value);
        // The splash call answers true, and its overlay is already in place before the host runs.
        assertEquals(before + 1, content().getChildCount());
        View layer = content().getChildAt(before);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);

        host.run(3);
        // Splash reports no onAdLoad, only the show and the close; the close must also detach the
        // layer.
        assertEquals(Arrays.asList("onAdShow", "onAdClose"), actions("splashAd", "vs"));
        assertEquals(-1, content().indexOfChild(layer));
        assertEquals(before, content().getChildCount());
    }

    @Test
    public void rewardAd() throws Exception {
        Host.Answer a = attach(true).call(CH, "loadRewardAd", Map.of("adId", "vr1", "viewId", "vr"));
        assertEquals(true, a.value);
        host.run(3);
        assertEquals(Arrays.asList("onAdLoad", "onAdShow", "onReward", "onVideoComplete", "onAdClose"),
                actions("rewardAd", "vr"));
        // Index 2 is onReward, which comes before onVideoComplete in this plugin's order.
        assertEquals(true, events("rewardAd", "vr").get(2).get("isReward"));
    }

    @Test
    public void interstitialAd() throws Exception {
        Host.Answer a = attach(true).call(CH, "loadInterstitialAd", Map.of("adId", "vi1", "viewId", "vi"));
        assertEquals(true, a.value);
        host.run(3);
        // Interstitial events likewise begin at onAdShow, with no onAdLoad.
        assertEquals(Arrays.asList("onAdShow", "onAdClose"), actions("interstitialAd", "vi"));
    }

    @Test
    public void bannerViewHoldsTheAd() throws Exception {
        PlatformView v = attach(true).view("velderio_banner_ad_view",
                Map.of("posId", "vb1", "width", 320.0, "height", 50.0));
        host.run(3);
        assertEquals(Arrays.asList("onAdLoad", "onAdShow"), actions("bannerAd", null));
        ViewGroup container = (ViewGroup) v.getView();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void nativeViewHoldsTheAdAndReportsItsHeight() throws Exception {
        PlatformView v = attach(true).view("velderio_native_ad_view",
                Map.of("adId", "vn1", "width", 320.0, "height", 0.0));
        int platformViewId = host.nextViewId - 1;
        host.run(3);
        ViewGroup container = (ViewGroup) v.getView();
        assertEquals(1, container.getChildCount());
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected height is in dp, the first child's pixel height divided by density: 300 px
        // at density 2.0 gives 150.0.
        float expected = container.getChildAt(0).getHeight() / density;
        assertTrue(expected > 10);

        List<MethodCall> sizes = host.sentOn(SIZE_CH);
        assertFalse(sizes.isEmpty());
        // Every size report, not only the last, has to carry this view's id and the expected
        // height within 0.01.
        for (MethodCall c : sizes) {
            assertEquals("onAdSizeChanged", c.method);
            assertEquals(platformViewId, ((Map<?, ?>) c.arguments).get("viewId"));
            assertEquals(expected, ((Number) ((Map<?, ?>) c.arguments).get("height")).floatValue(), 0.01f);
        }
    }

    @Test
    public void loadCallsAnswerNoActivityWithoutActivity() {
        attach(false);
        for (String method : Arrays.asList("loadSplashAd", "loadRewardAd", "loadInterstitialAd")) {
            Host.Answer a = host.call(CH, method, Map.of("adId", "x1", "viewId", "na"));
            assertTrue(method, a.answered);
            // Each load is answered with the NO_ACTIVITY error rather than left unanswered.
            assertEquals(method, "NO_ACTIVITY", a.errorCode);
        }
    }

    @Test
    public void sdkErrorCodeAndMessageReachTheErrorEvent() throws Exception {
        Host.Answer a = attach(true).call(CH, "loadInterstitialAd", Map.of("adId", "", "viewId", "ve"));
        // Even with an empty adId the load answers true; the failure comes later as a single
        // onError with code -1.
        assertEquals(true, a.value);
        host.run(2);
        List<Map<?, ?>> ev = events("interstitialAd", "ve");
        assertEquals(1, ev.size());
        assertEquals("onError", ev.get(0).get("action"));
        assertEquals(-1, ev.get(0).get("code"));
        assertEquals("ad id is empty", ev.get(0).get("message"));
    }
}
