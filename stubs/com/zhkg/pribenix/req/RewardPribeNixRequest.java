// Stand-in for the PribeNix ad SDK: the reward ad request.
package com.zhkg.pribenix.req;

import java.util.Map;

public class RewardPribeNixRequest extends PribeNixRequest {
    public RewardPribeNixRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
    }
}
