// Stand-in for the PribeNix ad SDK: the base of its ad requests (ad id, user id, options).
package com.zhkg.pribenix.req;

import java.util.Map;

public abstract class PribeNixRequest {
    private final String pid;
    private final Map<String, Object> options;

    /** The stand-in does not use the user id. */
    protected PribeNixRequest(String pid, String userId, Map<String, Object> options) {
        this.pid = pid;
        this.options = options;
    }

    public String getPid() {
        return pid;
    }

    /** A number option such as "ad_key_width" or "ad_key_height" as an int; 0 when absent. */
    public int getIntOption(String key) {
        Object value = options == null ? null : options.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
