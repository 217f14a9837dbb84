/*
 * Static, mutable ad settings: slot IDs with getters and setters, plus the adsEnabled and adFree
 * flags that AdManager checks before it loads any ad.
 */
package com.obreto.zhuanhuan.ads;

/**
 * 广告配置类
 * 集中管理穿山甲广告的 APP_ID 和各广告位 CODE_ID。
 */
public class AdConfig {
    /** 穿山甲应用 ID */
    private static String APP_ID = "YOUR_APP_ID";
    /** 底部 Banner 广告位 ID */
    private static String BANNER_CODE_ID = "YOUR_BANNER_CODE_ID";
    /** 全屏视频广告位 ID */
    private static String FULLSCREEN_CODE_ID = "YOUR_FULLSCREEN_CODE_ID";
    private static String FEED_CODE_ID = "YOUR_FEED_CODE_ID";

    /** 是否启用广告 */
    public static boolean adsEnabled = true;

    public static int adType = 0;
    
    /** 免广告模式：true 时不展示广告 */
    public static boolean adFree = false;

    public static String getAppId() { return APP_ID; }
    public static String getBannerId() { return BANNER_CODE_ID; }
    public static String getFullScreenId() { return FULLSCREEN_CODE_ID; }
    public static String getFeedId() { return FEED_CODE_ID; }
    public static void setReserved(String value) { }
    /**
     * AdSdkHelper reads getAppId when it builds its SDK config, so this takes effect only for an
     * init that runs after the change.
     */
    public static void setAppId(String appId) { APP_ID = appId; }
    public static void setBannerId(String bannerId) { BANNER_CODE_ID = bannerId; }
    public static void setFullScreenId(String fullScreenId) { FULLSCREEN_CODE_ID = fullScreenId; }
    public static void setFeedId(String feedId) { FEED_CODE_ID = feedId; }
}
