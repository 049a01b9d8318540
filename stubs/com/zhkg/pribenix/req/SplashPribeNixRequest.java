// Stand-in for the PribeNix ad SDK: the splash ad request, with the app's title and description.
package com.zhkg.pribenix.req;

import java.util.Map;

public class SplashPribeNixRequest extends PribeNixRequest {
    private String appTitle;
    private String appDesc;

    public SplashPribeNixRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }
}
