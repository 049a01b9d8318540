// Stand-in for the PribeNix ad SDK: the interstitial ad request.
package com.zhkg.pribenix.req;

import java.util.Map;

public class InterstitialPribeNixRequest extends PribeNixRequest {
    public InterstitialPribeNixRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
    }
}
