// Stand-in for the PribeNix ad SDK: the GDPR consent status.
package com.zhkg.pribenix.enums;

public enum ConsentStatus {
    ACCEPT
}
