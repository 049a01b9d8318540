// Stand-in for the Velderio ad SDK: the answer to SSPSdk.login.
package com.velderio.ssp.base.listener;

public interface LoginCallback {
    void suc(String userId);

    void fail(String message);
}
