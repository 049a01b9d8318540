/*
 * Robolectric tests drive DalvovexPlugin over the "dalvovex_plugin" channel through Host. Each
 * test attaches the plugin with or without an activity, calls methods and lets the host run, then
 * checks the calls the plugin sent back. The helpers pick out "onAdCallback" calls for one viewId
 * and list their actions in order. load asserts that a call was answered with no error. The tests
 * cover init logging, the event order of each ad format, the splash overlay's lifecycle, native
 * view content, and the NO_ACTIVITY, INVALID_PARAMS and not-implemented answers.
 */
package com.dalvovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Host;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DalvovexPluginTest {
    private static final String CH = "dalvovex_plugin";

    /**
     * JUnit builds a new test instance for every test, so every test gets its own activity and
     * content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Host host;

    private Host attach(boolean withActivity) {
        host = new Host(activity, null).attach(withActivity, new DalvovexPlugin());
        return host;
    }

    @After
    public void tearDown() {
        // host stays null in a test that never attached, so there is nothing to detach.
        if (host != null) {
            host.detach();
        }
    }

    /** The onAdCallback events sent for viewId, in order; each must carry the given type. */
    private List<Map<?, ?>> events(String type, String viewId) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (MethodCall c : host.sentOn(CH)) {
            Map<?, ?> a = (Map<?, ?>) c.arguments;
            if (c.method.equals("onAdCallback") && viewId.equals(a.get("viewId"))) {
                // The type is asserted inside the filter, so an event for this viewId with another
                // type fails the test instead of being skipped.
                assertEquals("type of " + a, type, a.get("type"));
                out.add(a);
            }
        }
        return out;
    }

    private List<String> actions(String type, String viewId) {
        List<String> out = new ArrayList<>();
        for (Map<?, ?> e : events(type, viewId)) {
            out.add((String) e.get("action"));
        }
        return out;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Only the answer's existence and the absence of an error code are checked, not its value.
     */
    private Host.Answer load(String method, String adId, String viewId) {
        Host.Answer a = host.call(CH, method, Map.of("adId", adId, "viewId", viewId));
        assertTrue(method + " answered", a.answered);
        assertEquals(method + " answer", null, a.errorCode);
        return a;
    }

    @Test
    public void initSdkAnswersSuccessAndReachesSdk() {
        attach(true);
        Host.Answer a = host.call(CH, "initSdk", Map.of("mediaId", "m1", "debugMode", true));
        assertTrue(a.answered);
        assertEquals(null, a.errorCode);
        boolean logged = false;
        // SDK init is confirmed by finding the exact message among the log lines of that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YLAdSdk")) {
            logged |= item.msg.equals("init mediaId=m1 debug=true");
        }
        assertTrue("SDK init logged: " + ShadowLog.getLogsForTag("YLAdSdk"), logged);
    }

    @Test
    public void interstitialReportsLoadShowClose() throws Exception {
        attach(true);
        load("loadInterstitialAd", "di1", "di");
        host.run(3);
        assertEquals(Arrays.asList("onAdLoad", "onAdShow", "onAdClose"), actions("interstitialAd", "di"));
    }

    @Test
    public void rewardReportsRewardOnceWithIsReward() throws Exception {
        attach(true);
        load("loadRewardAd", "dr1", "dr");
        host.run(3);
        assertEquals(Arrays.asList("onAdLoad", "onAdShow", "onVideoComplete", "onReward", "onAdClose"),
                actions("rewardAd", "dr"));
        // Index 3 is onReward in the order asserted just above.
        Map<?, ?> reward = events("rewardAd", "dr").get(3);
        assertEquals(true, reward.get("isReward"));
    }

    @Test
    public void splashShowsOverContentAndRemovesOverlayOnClose() throws Exception {
        attach(true);
        int before = content().getChildCount();
        load("loadSplashAd", "ds1", "ds");
        // The overlay is added during the load call itself, before the host runs.
        assertEquals("overlay added over content", before + 1, content().getChildCount());
        host.run(3);
        assertEquals(Arrays.asList("onAdLoad", "onAdShow", "onAdClose"), actions("splashAd", "ds"));
        assertEquals("overlay removed", before, content().getChildCount());
    }

    @Test
    public void nativeViewHoldsAdAndReportsLoadShow() throws Exception {
        attach(true);
        PlatformView v = host.view("dalvovex_native_ad_view",
                Map.of("adId", "dn1", "viewId", "dn", "width", 320.0, "height", 0.0));
        host.run(3);
        ViewGroup container = (ViewGroup) v.getView();
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("onAdLoad", "onAdShow"), actions("nativeAd", "dn"));
    }

    @Test
    public void callsWithoutActivityAnswerNoActivity() {
        attach(false);
        Host.Answer a = host.call(CH, "initSdk", Map.of("mediaId", "m1"));
        assertEquals("NO_ACTIVITY", a.errorCode);
        assertEquals("NO_ACTIVITY", host.call(CH, "loadInterstitialAd",
                Map.of("adId", "di1", "viewId", "di")).errorCode);
    }

    @Test
    public void missingParamsAnswerInvalidParamsAndLoadNothing() throws Exception {
        attach(true);
        assertEquals("INVALID_PARAMS", host.call(CH, "initSdk", Map.of("debugMode", true)).errorCode);
        assertEquals("INVALID_PARAMS", host.call(CH, "loadRewardAd", Map.of("adId", "dr1")).errorCode);
        host.run(3);
        // Nothing sent back and no SDK log line show that the invalid calls reached neither the
        // callbacks nor the SDK.
        assertEquals(0, host.sentOn(CH).size());
        assertEquals(0, ShadowLog.getLogsForTag("YLAdSdk").size());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        attach(true);
        assertTrue(host.call(CH, "loadBannerAd", Map.of("adId", "b1", "viewId", "b")).notImplemented);
    }

    @Test
    public void sdkErrorIsSentAsOnErrorWithCodeAndMessage() throws Exception {
        attach(true);
        // An empty adId still answers without error; the failure arrives afterwards as one onError
        // event.
        load("loadInterstitialAd", "", "de");
        host.run(3);
        List<Map<?, ?>> events = events("interstitialAd", "de");
        assertEquals(1, events.size());
        assertEquals("onError", events.get(0).get("action"));
        assertEquals(40001, events.get(0).get("code"));
        assertEquals("empty ad id", events.get(0).get("message"));
    }

    @Test
    public void splashErrorRemovesOverlayAndSendsOnError() throws Exception {
        attach(true);
        int before = content().getChildCount();
        // A dialog opened before the failing splash checks that removing the overlay touches only
        // the plugin's own view, not the app's other windows.
        Dialog dialog = new Dialog(activity);
        dialog.show();
        load("loadSplashAd", "", "dse");
        host.run(3);
        assertEquals("no overlay left", before, content().getChildCount());
        assertTrue("the app's own dialog window stays", dialog.getWindow().getDecorView().isAttachedToWindow());
        List<Map<?, ?>> events = events("splashAd", "dse");
        assertEquals(1, events.size());
        assertEquals("onError", events.get(0).get("action"));
        assertEquals(40001, events.get(0).get("code"));
        assertEquals("empty ad id", events.get(0).get("message"));
    }
}
