package com.obreto.zhuanhuan.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obreto.zhuanhuan.App;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 穿山甲广告 SDK 辅助类
 * 负责广告 SDK 的初始化和个性化广告配置
 */
public class AdSdkHelper {
    /** 是否已初始化，防止重复初始化 */
    private static boolean sInit;

    /**
     * Built once at first init; personalization comes from the stored preference at that time.
     */
    private static TTAdConfig buildConfig() {
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalizationJson(isNoticeEnabled()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false);
        return builder.build();
    }

    private static void initSdk(TTAdSdk.InitCallback initCallback) {
        // The flag is set right after init is called; an init that has not succeeded is run again,
        // so a failed init is retried.
        if (!sInit || !TTAdSdk.isInitSuccess()) {
            TTAdSdk.init(App.getContext(), buildConfig(), initCallback);
            sInit = true;
        } else if (initCallback != null) {
            // Later calls after a successful init report success at once.
            initCallback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 构建个性化广告 JSON 字符串
     *
     * @param notice 是否开启个性化推荐
     * @return 个性化配置 JSON 字符串
     */
    private static String buildPersonalizationJson(boolean notice) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", notice ? "1" : "0");
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only if building the JSON throws.
        return "";
    }

    /**
     * 获取个性化推荐开关状态
     */
    public static boolean isNoticeEnabled() {
        // Defaults to true, so personalization is on until the user turns it off.
        return App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .getBoolean("isOpen", true);
    }

    /**
     * 初始化广告 SDK
     *
     * @param initCallback 初始化回调
     */
    public static void init(TTAdSdk.InitCallback initCallback) {
        initSdk(initCallback);
    }

    /**
     * 动态更新个性化广告状态
     *
     * @param noticeSwitch 个性化开关状态
     */
    public static void setPersonalAdsEnabled(boolean noticeSwitch) {
        // The preference is saved before the SDK update, so the next cold start also uses the new
        // value.
        App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .edit().putBoolean("isOpen", noticeSwitch).apply();
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(buildPersonalizationJson(noticeSwitch))
                .build());
    }
}
