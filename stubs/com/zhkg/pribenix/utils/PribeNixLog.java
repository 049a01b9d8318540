// Stand-in for the PribeNix ad SDK: its debug log.
package com.zhkg.pribenix.utils;

import android.util.Log;

public final class PribeNixLog {
    private PribeNixLog() {
    }

    public static void d(String message) {
        Log.d("PribeNix", message);
    }
}
