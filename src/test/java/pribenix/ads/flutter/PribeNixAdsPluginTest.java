/*
 * Robolectric tests that drive the plugin through a Host attached to a real activity, calling it
 * by channel name and reading back what it sends. Plugin-wide calls go to "flutter_pribenix_ads",
 * per-ad calls go to "com.pribenix/<type>", and each ad's events come back on
 * "com.pribenix/<type>.<uniqId>". A typical test creates an ad under a uniqId, loads or shows it
 * by that id, runs the looper so delayed callbacks arrive, and then compares the ordered event
 * names. The PribeNixAdManager and PribeNixSdk singletons outlive each test, so the tests that
 * read them reset them first.
 */
package pribenix.ads.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zhkg.pribenix.PribeNixSdk;
import com.zhkg.pribenix.enums.ConsentStatus;

import host.Host;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Robolectric runner gives real Android views, logs and a main looper inside the JVM, which
 * the delayed ad callbacks depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class PribeNixAdsPluginTest {
    /**
     * Channel for calls that are not tied to one ad, such as init and setGDPRStatus.
     */
    private static final String CH = "flutter_pribenix_ads";

    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity and
     * content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Host host;

    @Before
    public void setUp() {
        // A new Host is made for every test and detached in tearDown, so each test starts from its
        // own channels.
        host = new Host(activity, null).attach(true, new PribeNixAdsPlugin());
    }

    @After
    public void tearDown() {
        host.detach();
    }

    /** The event names sent on "com.pribenix/<type>.<uniqId>", in order. */
    private List<String> names(String type, String uniqId) {
        // The list keeps send order and is empty when nothing was sent, so the tests can assert
        // exact sequences.
        List<String> out = new ArrayList<>();
        for (MethodCall c : host.sentOn("com.pribenix/" + type + "." + uniqId)) {
            out.add(c.method);
        }
        return out;
    }

    /**
     * Returns the arguments of the first call with that name; the AssertionError fails the test
     * and names the event that never came.
     */
    private Object args(String type, String uniqId, String event) {
        for (MethodCall c : host.sentOn("com.pribenix/" + type + "." + uniqId)) {
            if (c.method.equals(event)) {
                return c.arguments;
            }
        }
        throw new AssertionError("no " + event);
    }

    private Host.Answer create(String type, Map<String, Object> args) {
        return host.call("com.pribenix/" + type, "create", args);
    }

    /**
     * Only uniqId is sent, because it is the key the plugin uses to find the instance that create
     * registered.
     */
    private Host.Answer call(String type, String method, String uniqId) {
        return host.call("com.pribenix/" + type, method, Map.of("uniqId", uniqId));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Collects only messages logged under the tag "PribeNix".
     */
    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PribeNix")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void initInitializesSdkAndManagerLoadsConfiguredAds() throws Exception {
        // Emptying the slots makes the wait loop below wait for fresh loads instead of finding
        // ready ads left by an earlier test.
        PribeNixAdManager manager = PribeNixAdManager.getInstance();
        manager.rewardAd = null;   // the singleton outlives tests: start with empty slots
        manager.interstitialAd = null;
        manager.fullScreenAd = null;

        Host.Answer a = host.call(CH, "init", Map.of("appId", "p1", "rewardId", "pr1",
                "interstitialId", "pi1", "fullScreenId", "pf1", "userId", "u1"));
        assertTrue(a.answered);
        assertNull(a.errorCode);
        // A successful init answers with no error and a null value.
        assertNull(a.value);
        // the Timer posts from its own thread: let the looper run until the loads have answered
        for (int i = 0; i < 20 && (manager.getFullScreenAd() == null || !manager.getFullScreenAd().isAdReady()); i++) {
            host.run(0.5);
        }
        // All three slots are checked, not only the one the loop waited for.
        assertTrue(manager.getRewardAd().isReady());
        assertTrue(manager.getInterstitialAd().isAdReady());
        assertTrue(manager.getFullScreenAd().isAdReady());
        List<String> logs = logs();
        assertTrue(logs.toString(), logs.contains("initialized appId=p1"));
        // The full-screen id pf1 is expected in an interstitial load line, so full-screen ads load
        // through the interstitial format.
        assertTrue(logs.toString(), logs.containsAll(Arrays.asList(
                "load reward id=pr1", "load interstitial id=pi1", "load interstitial id=pf1")));
    }

    @Test
    public void setGdprStatusAcceptsOnlyOne() throws Exception {
        // PribeNixSdk has no getter: read (and reset) its private state, as the singleton outlives tests
        Field f = PribeNixSdk.class.getDeclaredField("gdprStatus");
        // The field is private, so reflection has to open it before it can be read or reset.
        f.setAccessible(true);
        // Resetting to null keeps an ACCEPT left by another test from passing the first check.
        f.set(PribeNixSdk.getInstance(), null);

        // Status "0" is answered as a success but changes nothing, so values other than "1" are
        // ignored rather than rejected.
        Host.Answer other = host.call(CH, "setGDPRStatus", Map.of("status", "0"));
        assertTrue(other.answered);
        assertNull(other.errorCode);
        assertNull(f.get(PribeNixSdk.getInstance()));

        Host.Answer accept = host.call(CH, "setGDPRStatus", Map.of("status", "1"));
        assertTrue(accept.answered);
        assertNull(accept.errorCode);
        assertEquals(ConsentStatus.ACCEPT, f.get(PribeNixSdk.getInstance()));

        // A later "0" does not withdraw the consent that was already accepted.
        host.call(CH, "setGDPRStatus", Map.of("status", "0"));
        assertEquals(ConsentStatus.ACCEPT, f.get(PribeNixSdk.getInstance()));
    }

    @Test
    public void rewardCreateLoadShow() throws Exception {
        assertEquals(true, create("reward", Map.of("uniqId", "r1",
                "request", Map.of("pid", "rw1", "userId", "u1"))).value);
        assertEquals(true, call("reward", "load", "r1").value);
        // Running the looper for one second lets the delayed load callbacks arrive before the
        // events are read.
        host.run(1);
        // A load reports success first and cached second.
        assertEquals(Arrays.asList("onRewardedAdSuccessLoad", "onRewardedAdCached"), names("reward", "r1"));
        assertEquals(true, call("reward", "show", "r1").value);
        // Two seconds covers both the display and the delayed dismissal.
        host.run(2);
        assertEquals(Arrays.asList("onRewardedAdSuccessLoad", "onRewardedAdCached", "onAdDisplayed",
                "onRewardedAdDismissed"), names("reward", "r1"));
        // An ad that plays to the end is dismissed with isSkip false.
        assertEquals(Collections.singletonMap("isSkip", false), args("reward", "r1", "onRewardedAdDismissed"));
    }

    @Test
    public void interstitialCreateLoadShow() throws Exception {
        assertEquals(true, create("interstitial", Map.of("uniqId", "i1", "request", Map.of("pid", "in1"))).value);
        assertEquals(true, call("interstitial", "load", "i1").value);
        host.run(1);
        // Interstitial events use different names from reward events for the same load steps.
        assertEquals(Arrays.asList("onAdFilled", "onAdCached"), names("interstitial", "i1"));
        assertEquals(true, call("interstitial", "show", "i1").value);
        host.run(2);
        assertEquals(Arrays.asList("onAdFilled", "onAdCached", "onAdDisplayed", "onAdDismissed", "onAdClosed"),
                names("interstitial", "i1"));
        // isSkip is carried on onAdClosed, the last event, not on onAdDismissed.
        assertEquals(Collections.singletonMap("isSkip", false), args("interstitial", "i1", "onAdClosed"));
    }

    @Test
    public void splashShowsInWhiteContainerOverContentAndRemovesItOnDismiss() throws Exception {
        // Dart calls init first; it sets up the screen sizes that a splash title needs (no ad ids)
        host.call(CH, "init", Map.of("appId", "p1"));
        // Counting children first lets the test find the new container by index whatever the
        // content view already holds.
        int before = content().getChildCount();
        assertEquals(true, create("splash", Map.of("uniqId", "s1", "request", Map.of("pid", "sp1"),
                "title", "Demo", "desc", "Welcome")).value);
        assertEquals(true, call("splash", "load", "s1").value);
        // The container is added during the load call itself, before the looper runs.
        assertEquals(before + 1, content().getChildCount());
        FrameLayout container = (FrameLayout) content().getChildAt(before);
        assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());

        host.run(0.5);
        assertEquals(Arrays.asList("onSplashAdSuccessLoad", "onAdDisplayed"), names("splash", "s1"));
        assertEquals(1, container.getChildCount());
        // Although a title and desc were given, the container holds exactly one child: the ad view
        // with the text "Ad".
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());

        host.run(2);
        assertEquals(Arrays.asList("onSplashAdSuccessLoad", "onAdDisplayed", "onAdDismissed"), names("splash", "s1"));
        // On dismissal the container is detached and the content view returns to its earlier child
        // count.
        assertNull(container.getParent());
        assertEquals(before, content().getChildCount());
    }

    @Test
    public void bannerViewHoldsAdOfCreatedSize() throws Exception {
        assertEquals(true, create("banner", Map.of("uniqId", "b1", "request", Map.of("pid", "bn1"),
                "width", 320.0, "height", 50.0)).value);
        // The platform view gets only uniqId and finds the instance that create made.
        PlatformView view = host.view("flutter_pribenix_ads_banner", Map.of("uniqId", "b1"));
        host.run(1);
        ViewGroup container = (ViewGroup) view.getView();
        assertEquals(1, container.getChildCount());
        View ad = container.getChildAt(0);
        assertEquals(320, ad.getLayoutParams().width);
        assertEquals(50, ad.getLayoutParams().height);
        assertEquals(Arrays.asList("onBannerAdSuccessLoad", "onAdDisplayed"), names("banner", "b1"));
    }

    @Test
    public void nativeViewHoldsAdRenderedWithCustomViewConfig() throws Exception {
        assertEquals(true, create("native", Map.of("uniqId", "n1", "request", Map.of("pid", "nt1"),
                "width", 320.0, "height", 0.0)).value);
        PlatformView view = host.view("flutter_pribenix_ads_native", Map.of("uniqId", "n1",
                "nativeCustomViewConfig", Map.of("backgroundColor", "#FFEEEEEE")));
        host.run(1);
        ViewGroup container = (ViewGroup) view.getView();
        assertEquals(1, container.getChildCount());
        View ad = container.getChildAt(0);
        assertEquals(320, ad.getLayoutParams().width);
        assertEquals(0xFFEEEEEE, ((ColorDrawable) ad.getBackground()).getColor());
        assertEquals(Arrays.asList("onNativeAdSuccessLoad", "onAdDisplayed"), names("native", "n1"));
    }

    @Test
    public void emptyPidLoadEndsInSdkFailureEvent() throws Exception {
        // With an empty pid, create and load still answer true; the failure arrives only as an
        // event.
        assertEquals(true, create("reward", Map.of("uniqId", "r2", "request", Map.of("pid", ""))).value);
        assertEquals(true, call("reward", "load", "r2").value);
        host.run(1);
        assertEquals(Collections.singletonList("onRewardAdFailedToLoad"), names("reward", "r2"));
        Map<?, ?> error = (Map<?, ?>) args("reward", "r2", "onRewardAdFailedToLoad");
        // The failure event carries a map with the keys code and message.
        assertEquals(1001, error.get("code"));
        assertEquals("empty ad id", error.get("message"));
    }

    @Test
    public void unknownUniqIdAnswersErrorAndGivesEmptyViews() throws Exception {
        // A load for an unknown id answers the error NO_AD_INSTANCE with a message instead of
        // throwing.
        Host.Answer a = call("reward", "load", "nope");
        assertTrue(a.answered);
        assertEquals("NO_AD_INSTANCE", a.errorCode);
        assertNotNull(a.errorMessage);

        // Views for an unknown id are still created, but they stay empty and send no events.
        PlatformView banner = host.view("flutter_pribenix_ads_banner", Map.of("uniqId", "nope"));
        PlatformView feed = host.view("flutter_pribenix_ads_native", Map.of("uniqId", "nope",
                "nativeCustomViewConfig", Map.of()));
        host.run(1);
        assertEquals(0, ((ViewGroup) banner.getView()).getChildCount());
        assertEquals(0, ((ViewGroup) feed.getView()).getChildCount());
        assertTrue(host.sentOn("com.pribenix/banner.nope").isEmpty());
        assertTrue(host.sentOn("com.pribenix/native.nope").isEmpty());
    }

    @Test
    public void methodTheInstanceLacksIsNotImplemented() {
        assertEquals(true, create("reward", Map.of("uniqId", "r3", "request", Map.of("pid", "rw3"))).value);
        // A method that the reward instance does not have is answered as not implemented, not as
        // an error.
        assertTrue(call("reward", "pause", "r3").notImplemented);
    }

    @Test
    public void nativeCreateWithoutWidthAnswersFalse() {
        // Without a width, a native create answers false rather than an error and stores no
        // instance, so the following load gets NO_AD_INSTANCE.
        Host.Answer a = create("native", Map.of("uniqId", "n2", "request", Map.of("pid", "nt2"), "height", 50.0));
        assertTrue(a.answered);
        assertEquals(false, a.value);
        assertEquals("NO_AD_INSTANCE", call("native", "load", "n2").errorCode);
    }
}
