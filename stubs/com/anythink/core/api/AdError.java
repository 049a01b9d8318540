// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.core.api;

public class AdError {
    private final int code;
    private final String desc;

    private AdError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error every format reports for an empty placement id. */
    public static AdError emptyPlacementId() {
        return new AdError(40001, "placement id is empty");
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code:[ " + code + " ] desc:[ " + desc + " ]";
    }
}
