/*
 * Creates the native views that Flutter embeds for banner and native ads. Each create call takes
 * the uniqId from the creation params, asks the handler given at construction for that ad, and
 * wraps the ad in a banner view or a feed view, depending on which registered view type this
 * factory serves.
 */
package pribenix.ads.flutter;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import org.json.JSONObject;

public class AdPlatformViewFactory extends PlatformViewFactory {
    public String viewType;
    public Activity activity;
    public BaseAdHandler adHandler;

    public AdPlatformViewFactory(String viewType, BaseAdHandler adHandler, Activity activity) {
        // StandardMessageCodec decodes the creation params, so params normally arrive as a Map
        // that getArgument can read.
        super(StandardMessageCodec.INSTANCE);
        this.viewType = viewType;
        this.activity = activity;
        this.adHandler = adHandler;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object params) {
        String uniqId = BaseAdHandler.getArgument(params, "uniqId");
        // BaseAdHandler's own getAdInstance returns null, so the view receives an ad only when the
        // handler passed in overrides that lookup.
        BaseAdHandler adInstance = adHandler.getAdInstance(uniqId);
        if (viewType.equals("flutter_pribenix_ads_banner")) {
            return new com.zhkg.pribenix_ads_plugin.banner.BannerAdView(activity, adInstance);
        } else if (viewType.equals("flutter_pribenix_ads_native")) {
            Object nativeCustomViewConfig = BaseAdHandler.getArgument(params, "nativeCustomViewConfig");
            JSONObject nativeCustomViewJson = null;
            // The config may arrive as a decoded Map or as a JSONObject; anything else, including
            // an absent key, leaves the feed view with a null config.
            if (nativeCustomViewConfig instanceof Map) {
                nativeCustomViewJson = new JSONObject((Map) nativeCustomViewConfig);
            } else if (nativeCustomViewConfig instanceof JSONObject) {
                nativeCustomViewJson = (JSONObject) nativeCustomViewConfig;
            }
            return new com.zhkg.pribenix_ads_plugin.feed.FeedAdView(activity, adInstance, nativeCustomViewJson);
        }
        // Any view type other than the two names above gets no view.
        return null;
    }
}
