// Stand-in for the Pangle ad SDK's constants (ad service: plain stand-in).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    /** Portrait orientation of a full-screen ad. */
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
