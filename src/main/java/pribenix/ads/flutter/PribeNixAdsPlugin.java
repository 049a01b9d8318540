/*
 * Splits set-up between the engine and the activity. The channel opens when the engine attaches
 * but gets a handler only when an activity attaches, so before that no delegate answers. A config
 * change is handled as a full detach and attach, which drops the delegate and builds a new one
 * with the new activity.
 */
package pribenix.ads.flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

/**
 * The class Flutter loads: opens "flutter_pribenix_ads" and hands it to a PribeNixPluginDelegate
 * built for each attached activity.
 */
public class PribeNixAdsPlugin implements FlutterPlugin, ActivityAware {

    private FlutterPluginBinding flutterPluginBinding;
    private MethodChannel channel;
    private PribeNixPluginDelegate delegate;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
        // No handler yet; onAttachedToActivity sets one.
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_pribenix_ads");
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
        flutterPluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Needs the engine binding saved above, so the engine must attach before the activity.
        delegate = new PribeNixPluginDelegate(flutterPluginBinding, binding.getActivity());
        channel.setMethodCallHandler(delegate);
        delegate.onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The delegate is released, and the channel handler then points to a delegate that has
        // been detached until the reattach replaces it.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The null check makes a repeated detach do nothing.
        if (delegate != null) {
            delegate.onDetachedFromActivity();
            delegate = null;
        }
    }
}
