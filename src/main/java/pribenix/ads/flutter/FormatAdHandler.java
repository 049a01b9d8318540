package pribenix.ads.flutter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.req.PribeNixRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel plumbing that the five format handlers share. An object of a subclass plays one of
 * two parts:
 * <ul>
 * <li>the format's handler, built by the delegate with the activity and the binding: it opens
 * "com.pribenix/&lt;type&gt;", answers "create" through its AdInstanceFactory and passes every other
 * call on to the instance named by the call's uniqId;</li>
 * <li>one ad instance, built by AdInstanceFactory through the no-argument constructor and set up
 * with its own channel "com.pribenix/&lt;type&gt;.&lt;uniqId&gt;", on which it sends the SDK's callbacks.</li>
 * </ul>
 */
public abstract class FormatAdHandler extends BaseAdHandler implements MethodChannel.MethodCallHandler {

    private final String channelName;
    private final AdInstanceFactory.AdType adType;
    private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private final AdInstanceFactory adInstanceFactory = new AdInstanceFactory();
    private MethodChannel handlerChannel;

    /** The instance's own channel, set by setup. */
    private MethodChannel channel;
    /** The handler's activity, or the instance's once set up. */
    protected Activity activity;

    protected FormatAdHandler(String channelName, AdInstanceFactory.AdType adType, Activity activity,
                              FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.channelName = channelName;
        this.adType = adType;
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }

    public void onAttachedToEngine() {
        handlerChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), channelName);
        handlerChannel.setMethodCallHandler(this);
    }

    public void onDetachedFromEngine() {
        if (handlerChannel != null) {
            handlerChannel.setMethodCallHandler(null);
            handlerChannel = null;
        }
    }

    /**
     * "create" answers whether an instance was made; any other method is answered by the instance
     * of the call's uniqId, or with the error NO_AD_INSTANCE when there is none.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("create".equals(call.method)) {
            Object instance = adInstanceFactory.createAdInstance(getClass(), getArguments(call.arguments),
                    flutterPluginBinding, adType, activity);
            result.success(instance != null);
            return;
        }
        String uniqId = call.argument("uniqId");
        BaseAdHandler instance = getAdInstance(uniqId);
        if (instance == null) {
            result.error("NO_AD_INSTANCE", "No " + adType + " ad with uniqId " + uniqId, null);
        } else {
            instance.excuted(call, result);
        }
    }

    @Override
    public BaseAdHandler getAdInstance(String uniqId) {
        return adInstanceFactory.getAdInstance(uniqId);
    }

    /** Subclasses build their SDK ad after calling this. */
    @Override
    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    /** Sends an SDK callback on the instance's channel, on the main thread. */
    protected void send(String method, Map<String, Object> arguments) {
        MethodChannel target = channel;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.invokeMethod(method, arguments);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> target.invokeMethod(method, arguments));
        }
    }

    /** The error's code and message as callback arguments. */
    protected static Map<String, Object> error(PribeNixError error) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("code", error.getCode());
        arguments.put("message", error.getMessage());
        return arguments;
    }
}
