// Stand-in for the PribeNix ad SDK: its SDK-wide values.
package com.zhkg.pribenix.req;

public final class PribeNix {
    private PribeNix() {
    }

    /** The SDK-wide user id; none is set in the stand-in. */
    public static String getUserId() {
        return null;
    }
}
