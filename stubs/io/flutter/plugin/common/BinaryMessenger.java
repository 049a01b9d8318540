// Stand-in for Flutter's engine embedding: a plain host stand-in, no Dart VM and no byte encoding.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Joins the host side and the plug-ins by channel name, in one process, on the calling thread. */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private HostListener hostListener;

    /** What the host side hears of the plug-ins' invokeMethod calls. */
    public interface HostListener {
        void onCall(String channel, MethodCall call);
    }

    public void setHostListener(HostListener listener) {
        hostListener = listener;
    }

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A call from the host: the plug-in's handler answers it, or it is not implemented. */
    public void call(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    public void sendToHost(String channel, MethodCall call) {
        if (hostListener != null) {
            hostListener.onCall(channel, call);
        }
    }
}
