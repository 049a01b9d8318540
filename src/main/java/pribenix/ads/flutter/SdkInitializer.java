package pribenix.ads.flutter;

import android.content.Context;

import util.ScreenUtils;

/**
 * The plug-in's one-time set-up of the helpers that need a context.
 */
public class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private boolean initialized;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    /** Only the first call counts; later ones (a repeated "init") change nothing. */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        ScreenUtils.getInstance().init(context.getApplicationContext());
        initialized = true;
    }
}
