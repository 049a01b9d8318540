// Stand-in for the PribeNix ad SDK: the banner ad request.
package com.zhkg.pribenix.req;

import java.util.Map;

public class BannerPribeNixRequest extends PribeNixRequest {
    public BannerPribeNixRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
    }
}
