// Stand-in: shared plumbing of the four ad-SDK stand-ins in stubs/ (no real ad service is reached).
// Answers come later on the main looper; placeholders are plain solid views with the word "Ad".
package adstub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StubAds {
    /** Size of an in-view placeholder, in pixels, when the caller gives none. */
    public static final int DEFAULT_WIDTH = 320;
    public static final int DEFAULT_HEIGHT = 100;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubAds() {
    }

    /** Runs the step later on the main looper, never inside the caller's load call. */
    public static void later(Runnable step) {
        MAIN.postDelayed(step, 50);
    }

    public static boolean isEmpty(String id) {
        return id == null || id.isEmpty();
    }

    /** The one log line of each load, naming the format and the id. */
    public static void logLoad(String sdk, String format, String id) {
        Log.i(sdk, "load " + format + " id=" + id);
    }

    /** A plain solid placeholder with the word "Ad". */
    public static TextView placeholder(Context context, int background, int text) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(text);
        return view;
    }

    /** Puts an in-view placeholder into the container, sized from the request or the default. */
    public static View fillContainer(ViewGroup container, int width, int height) {
        TextView view = placeholder(container.getContext(), Color.rgb(0x1E, 0x88, 0xE5), Color.WHITE);
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(
                width > 0 ? width : DEFAULT_WIDTH, height > 0 ? height : DEFAULT_HEIGHT));
        return view;
    }

    /**
     * Shows a full-screen placeholder over the activity content (or in the given container), runs
     * onShow, then within two seconds onReward (when given) and onClose, and removes the placeholder.
     */
    public static void showFullScreen(Activity activity, ViewGroup container, Runnable onShow,
                                      Runnable onReward, Runnable onClose) {
        ViewGroup parent = container != null ? container
                : (ViewGroup) activity.findViewById(android.R.id.content);
        TextView view = placeholder(activity, Color.rgb(0x21, 0x21, 0x21), Color.WHITE);
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onShow.run();
        MAIN.postDelayed(() -> {
            if (onReward != null) {
                onReward.run();
            }
            parent.removeView(view);
            onClose.run();
        }, 1000);
    }
}
