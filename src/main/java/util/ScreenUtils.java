package util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, from the display metrics of the context that SdkInitializer hands over.
 * Used before that, its methods throw.
 */
public class ScreenUtils {

    private static final ScreenUtils INSTANCE = new ScreenUtils();

    private Context context;

    public static ScreenUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The framework's status_bar_height dimension, or 0 where the framework has none. */
    public int getStatusBarHeight() {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }
}
