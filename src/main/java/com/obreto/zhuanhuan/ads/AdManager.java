/*
 * Process-wide singleton around the SDK's TTAdNative that loads and shows the full-screen and
 * banner ads. Callers chain getInstance().withActivity(a) and then call a load or show method.
 * Async SDK callbacks later use the stored activity to show ads, open pages and build the dislike
 * dialog, so the most recent withActivity call decides which activity they use. The full-screen
 * path posts AdClosedEvent when ads are off, on a load error, when the ad closes, or when the user
 * is already VIP, and AdBaseActivity waits on that event. The banner path posts nothing.
 */
package com.obreto.zhuanhuan.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.loginAndVip.ui.RegisterActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipPromptDialog;
import com.obreto.zhuanhuan.loginAndVip.ui.VipPromptListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 广告核心管理器
 * 负责穿山甲广告的加载（全屏广告、Banner 广告）
 * 以及广告展示流程的统一控制。
 */
public class AdManager {
    /**
     * The static instance keeps the last Activity passed to withActivity, through the activity
     * field.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;
    private TTAdNative adNative;
    private Activity activity;

    private AdManager() {
        adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
    }

    private void postAdClosedEvent() {
        EventBus.getDefault().post(new AdClosedEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        // While adNative is null, each call tries again to create it from the SDK's manager.
        if (instance.adNative == null) {
            instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * Returns this so calls can chain, and replaces any activity stored before.
     */
    public AdManager withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 加载并展示全屏广告（插屏广告）
     */
    public void loadFullScreenAd() {
        // Posting the event even when no ad loads lets a waiting activity go on instead of waiting
        // forever.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adFree) {
            postAdClosedEvent();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            public void onError(int code, String message) {
                Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                // A load error ends the flow the same way as a closed ad.
                postAdClosedEvent();
            }
            public void onFullScreenVideoCached() { }
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) { }
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    public void onAdShow() {
                        Log.d("广告TAG", "Callback --> 插屏广告 show");
                    }
                    public void onAdVideoBarClick() {
                        Log.d("广告TAG", "Callback --> 插屏广告 bar click");
                    }
                    public void onAdClose() {
                        Log.d("广告TAG", "Callback --> 插屏广告 close");
                        // Only close posts the event; complete and skip just log, so one shown ad
                        // yields one event.
                        postAdClosedEvent();
                    }
                    public void onVideoComplete() {
                        Log.d("广告TAG", "Callback --> 插屏广告 complete");
                    }
                    public void onSkippedVideo() {
                        Log.d("广告TAG", "Callback --> 插屏广告 skipped");
                    }
                });
                // The ad shows as soon as it loads, on the activity from the latest withActivity
                // call.
                ad.showFullScreenVideoAd(activity);
            }
        });
    }

    /**
     * 加载并展示底部 Banner 广告
     */
    public void loadBannerAd(final ViewGroup container) {
        // As on the full-screen path, no banner is loaded while adNative is null.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adFree) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first of up to 3 requested ads is used; an empty list returns too.
                if (list.isEmpty() || list.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = list.get(0);
                // Banner creatives rotate every 15000 ms.
                ad.setSlideIntervalTime(15000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    public void onAdClicked(View view, int type) { }
                    public void onAdShow(View view, int type) { }
                    public void onRenderFail(View view, String message, int code) { }
                    // The view is added only after a render succeeds, and removeAllViews makes it
                    // replace any earlier banner.
                    public void onRenderSuccess(View view, float width, float height) {
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                if (dislikeInfo != null) {
                    List<FilterWord> filterWordList = dislikeInfo.getFilterWords();
                    // A custom dislike dialog is attached only when the ad offers at least one
                    // filter word.
                    if (filterWordList != null && !filterWordList.isEmpty()) {
                        DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                        // Choosing any filter word clears the container, which removes the banner.
                        dislikeDialog.setListener(filterWord -> container.removeAllViews());
                        ad.setDislikeDialog(dislikeDialog);
                    }
                }
                // render leads to onRenderSuccess or onRenderFail, and only success puts the view
                // in the container.
                ad.render();
            }

            @Override
            public void onError(int code, String message) {
                // Load errors are only logged and leave the container as it was.
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }
        });
    }

    /**
     * 广告开启时先弹出 VIP 提示，再按回调播放全屏广告；
     * 否则在 loginFirst 且广告启用时跳转登录或 VIP 页面，其余情况直接发出广告关闭事件
     *
     * @param loginFirst  未展示广告时是否引导登录或开通 VIP
     * @param canClose    传给 VIP 提示弹窗的参数
     */
    public void showGatedAd(boolean loginFirst, boolean canClose) {
        // Example: adsEnabled true, adFree true, loginFirst true gives the login or VIP page and
        // posts no event. adsEnabled false always posts the event.
        if (!AdConfig.adsEnabled || AdConfig.adFree) {
            if (loginFirst && AdConfig.adsEnabled) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    RegisterActivity.start(activity, true);
                } else {
                    Intent intent = new Intent(activity, VipActivity.class);
                    activity.startActivity(intent);
                }
            } else {
                postAdClosedEvent();
            }
            return;
        }
        // onAlreadyVip skips the ad and posts the event at once. onAdDismissed starts
        // loadFullScreenAd, which posts the event itself on error or close.
        VipPromptDialog.show2(activity, new VipPromptListener() {
            @Override
            public void onAlreadyVip() {
                postAdClosedEvent();
            }

            @Override
            public void onAdDismissed() {
                loadFullScreenAd();
            }
        }, canClose);
    }


}
