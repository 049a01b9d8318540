// Stand-in for the PribeNix ad SDK: the error that its listeners receive.
package com.zhkg.pribenix;

public class PribeNixError {
    private final int code;
    private final String message;

    PribeNixError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The load of an empty ad id. */
    static PribeNixError emptyId() {
        return new PribeNixError(1001, "empty ad id");
    }

    /** A show without a loaded ad. */
    static PribeNixError notReady() {
        return new PribeNixError(1002, "ad not ready");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
