// Stand-in for the PribeNix ad SDK: the native ad request.
package com.zhkg.pribenix.req;

import java.util.Map;

public class NativePribeNixRequest extends PribeNixRequest {
    /** The stand-in always fills one ad, whatever the count. */
    public NativePribeNixRequest(String pid, String userId, int count, Map<String, Object> options) {
        super(pid, userId, options);
    }
}
