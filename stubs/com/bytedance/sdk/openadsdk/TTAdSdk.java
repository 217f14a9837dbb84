// Stand-in for the Pangle ad SDK's entry point (ad service: plain stand-in). Init always succeeds
// (reported on the main thread); the ads it hands out are placeholders (see TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static volatile boolean initSuccess;
    private static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        config = adConfig;
        initSuccess = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The settings the SDK runs with: those of init, with later updates taken in. */
    public static TTAdConfig getAdConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** Takes the personalization data of {@code adConfig} into the SDK's settings. */
    public static void updateAdConfig(TTAdConfig adConfig) {
        TTAdConfig current = config;
        if (current == null) {
            config = adConfig;
        } else if (adConfig != null) {
            current.data = adConfig.data;
        }
    }
}
