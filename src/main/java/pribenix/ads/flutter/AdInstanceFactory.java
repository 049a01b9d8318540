/*
 * Turns a Flutter call's argument map into a PribeNix ad request of one of five kinds. It pairs
 * that request with a new handler object and a per-ad MethodChannel, and keeps the handler in a
 * map keyed by the caller's uniqId. createAdInstance builds and registers the handler, and
 * getAdInstance later finds it by the same uniqId, so a handler can be found only after
 * createAdInstance has returned it. The plain HashMap is the only state shared between the two
 * methods.
 */
package pribenix.ads.flutter;

import android.app.Activity;
import android.text.TextUtils;

import com.zhkg.pribenix.req.BannerPribeNixRequest;
import com.zhkg.pribenix.req.InterstitialPribeNixRequest;
import com.zhkg.pribenix.req.NativePribeNixRequest;
import com.zhkg.pribenix.req.RewardPribeNixRequest;
import com.zhkg.pribenix.req.SplashPribeNixRequest;
import com.zhkg.pribenix.req.PribeNix;
import com.zhkg.pribenix.req.PribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import util.ScreenUtils;

public class AdInstanceFactory {

    /**
     * Maps each uniqId to its handler; creating again with a uniqId already present replaces the
     * earlier entry, because HashMap.put overwrites.
     */
    public Map adInstanceMap;

    public AdInstanceFactory() {
        adInstanceMap = new HashMap();
    }

    /**
     * Only the first five kinds get a request and a channel in createAdInstance; Content and Tube
     * fall through its switch.
     */
    public enum AdType {
        Reward, Splash, Interstitial, Banner, Native, Content, Tube;

        /**
         * Builds a new array on each call, in declaration order, so callers may change it without
         * affecting the enum.
         */
        public static AdType[] getAll() {
            return new AdType[]{Reward, Splash, Interstitial, Banner, Native, Content, Tube};
        }
    }

    /**
     * Builds the request for adUnitType, creates cls through its no-arg constructor, gives it a
     * channel named "com.pribenix/<type>.<uniqId>" and stores it. Returns null and stores nothing for
     * Content and Tube, which set no channel name, and for any exception, such as a missing native
     * width or a cls that is not a BaseAdHandler.
     */
    public Object createAdInstance(Class cls, Map argsMap, FlutterPlugin.FlutterPluginBinding flutterPluginBinding, AdType adUnitType, Activity activity) {
        try {
            // Starts empty and is filled from request.options first, so the sizes put in later for
            // Splash, Banner and Native override any keys of the same name sent by the caller.
            Map adOptions = new HashMap();
            PribeNixRequest pribeNixRequest = null;
            String pid = null;
            String userId = null;
            String eventName = null;
            String uniqId = (String) argsMap.get("uniqId");
            Map requestMap = (Map) argsMap.get("request");
            if (requestMap != null) {
                pid = (String) requestMap.get("pid");
                userId = (String) requestMap.get("userId");
                // An empty or absent userId falls back to the SDK's stored user id; when the whole
                // request map is absent, pid and userId both stay null.
                if (TextUtils.isEmpty(userId)) {
                    userId = PribeNix.getUserId();
                }

                if (requestMap.get("options") != null) {
                    Map options = (Map) requestMap.get("options");
                    if (options != null) {
                        adOptions.putAll(options);
                    }
                }
            }
            switch (adUnitType) {
                case Reward:
                    pribeNixRequest = new RewardPribeNixRequest(pid, userId, adOptions);
                    eventName = "com.pribenix/reward." + uniqId;
                    break;
                case Splash:
                    String splashTitle = (String) argsMap.get("title");
                    String splashDesc = (String) argsMap.get("desc");
                    // The screen size is added only when a title is given. For example, if
                    // getScreenHeight returns 2000, getStatusBarHeight 80 and dpToPx(100) 300, the
                    // height is 2000 + 80 − 300 = 1780.
                    if (!TextUtils.isEmpty(splashTitle)) {
                        int width = ScreenUtils.getInstance().getScreenWidth();//屏幕宽
                        int height = ScreenUtils.getInstance().getScreenHeight() + ScreenUtils.getInstance().getStatusBarHeight() - ScreenUtils.getInstance().dpToPx(100);
                        adOptions.put("ad_key_width", width);
                        adOptions.put("ad_key_height", height);
                    }
                    pribeNixRequest = new SplashPribeNixRequest(pid, userId, adOptions);
                    ((SplashPribeNixRequest) pribeNixRequest).setAppTitle(splashTitle);// 设置开屏广告app标题
                    ((SplashPribeNixRequest) pribeNixRequest).setAppDesc(splashDesc);// 设置开屏广告app描述
                    eventName = "com.pribenix/splash." + uniqId;
                    break;
                case Interstitial:
                    pribeNixRequest = new InterstitialPribeNixRequest(pid, userId, adOptions);
                    eventName = "com.pribenix/interstitial." + uniqId;
                    break;
                case Banner:
                    eventName = "com.pribenix/banner." + uniqId;
                    // Banner size is optional: with no width, or a width that truncates to 0 or
                    // less (0.9 becomes 0), no size keys are set. With a width but no height, the
                    // height is sent as 0. Sizes must arrive as Double; an Integer fails the cast,
                    // and the catch returns null.
                    if (argsMap.containsKey("width")) {
                        Double width = (Double) argsMap.get("width");
                        if (width.intValue() > 0) {
                            adOptions.put("ad_key_width", width.intValue());
                            if (argsMap.containsKey("height")) {
                                Double height = (Double) argsMap.get("height");
                                adOptions.put("ad_key_height", height.intValue());
                            } else {
                                adOptions.put("ad_key_height", 0);
                            }
                        }
                    }
                    pribeNixRequest = new BannerPribeNixRequest(pid, userId, adOptions);
                    break;
                case Native:
                    // intValue truncates rather than rounds, so 320.7 becomes 320; height follows
                    // the same rule as for Banner.
                    Double width = (Double) argsMap.get("width");
                    adOptions.put("ad_key_width", width.intValue());
                    if (argsMap.containsKey("height")) {
                        Double height = (Double) argsMap.get("height");
                        adOptions.put("ad_key_height", height.intValue());
                    } else {
                        adOptions.put("ad_key_height", 0);
                    }

                    // A native request always asks for exactly one ad.
                    int advCount = 1;
                    pribeNixRequest = new NativePribeNixRequest(pid, userId, advCount, adOptions);
                    eventName = "com.pribenix/native." + uniqId;
                    break;
            }

            if (!TextUtils.isEmpty(eventName)) {
                // The channel name matches the eventName chosen above, so each ad gets its own
                // channel on the plugin's binary messenger.
                final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), eventName);
                Object instance = cls.newInstance();
                ((BaseAdHandler) instance).setup(channel, pribeNixRequest, activity);
                // The handler is stored only after setup has returned, so getAdInstance never
                // hands out a handler that has not yet received its channel and request.
                adInstanceMap.put(uniqId, instance);
                return instance;
            }
        } catch (Exception e) {
            // creation failed; fall through and return null
        }
        return null;
    }

    public BaseAdHandler getAdInstance(String uniqId) {
        // Unknown ids give null, and so do ids whose creation failed, because failed creations are
        // never stored.
        if (adInstanceMap.containsKey(uniqId)) {
            return (BaseAdHandler) adInstanceMap.get(uniqId);
        }
        return null;
    }
}
