package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalvovex.plugin.DalvovexPlugin;
import com.lanvadex.plugin.ToponPlugin;
import com.velderio.plugin.VelderioPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pribenix.ads.flutter.PribeNixAdsPlugin;

/**
 * The engine's and Dart's part, under Robolectric: one engine binding over the Flutter stand-in,
 * each plug-in attached as Flutter attaches it, calls sent on channels, platform views created,
 * and every method call that the plug-ins send to the host side kept (and printed, given a stream).
 */
public class Host {
    public final Activity activity;
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final PlatformViewRegistry registry = new PlatformViewRegistry();
    /** What the plug-ins sent to the host side, in order. */
    public final List<Sent> sent = new ArrayList<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final PrintStream out;
    /** The id that the next platform view gets. */
    public int nextViewId;

    public Host(Activity activity, PrintStream out) {
        this.activity = activity;
        this.out = out;
        binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, registry);
        messenger.setHostListener((channel, call) -> {
            Sent event = new Sent(channel, call);
            sent.add(event);
            if (out != null) {
                out.println("<- " + event);
            }
        });
    }

    public static FlutterPlugin[] allPlugins() {
        return new FlutterPlugin[]{new ToponPlugin(), new VelderioPlugin(), new DalvovexPlugin(), new PribeNixAdsPlugin()};
    }

    /** onAttachedToEngine, then onAttachedToActivity when withActivity and the plug-in is ActivityAware. */
    public Host attach(boolean withActivity, FlutterPlugin... toAttach) {
        for (FlutterPlugin plugin : toAttach) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (withActivity && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
            }
        }
        return this;
    }

    /** onDetachedFromActivity, then onDetachedFromEngine, for every attached plug-in. */
    public void detach() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }

    public Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer(out);
        messenger.call(channel, new MethodCall(method, arguments), answer);
        return answer;
    }

    /** Creates a view through the factory registered under viewType and puts it into the content. */
    public PlatformView view(String viewType, Object params) {
        PlatformViewFactory factory = registry.getFactory(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no factory for " + viewType);
        }
        PlatformView view = factory.create(activity, nextViewId++, params);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
        return view;
    }

    /** Lets the main looper run for that long, in small steps so that other threads' posts get in. */
    public void run(double seconds) throws InterruptedException {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The methods sent to the host on channel, in order. */
    public List<MethodCall> sentOn(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        for (Sent event : sent) {
            if (event.channel.equals(channel)) {
                calls.add(event.call);
            }
        }
        return calls;
    }

    public static class Sent {
        public final String channel;
        public final MethodCall call;

        Sent(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call.method + " " + call.arguments;
        }
    }

    /** A plug-in's answer to one call, as Dart would see it; printed when it comes, given a stream. */
    public static class Answer implements MethodChannel.Result {
        private final PrintStream out;
        public boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        Answer(PrintStream out) {
            this.out = out;
        }

        private void print() {
            if (out != null) {
                out.println("= " + this);
            }
        }

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
            print();
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
            print();
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
            print();
        }

        @Override
        public String toString() {
            if (notImplemented) {
                return "not implemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
        }
    }
}
