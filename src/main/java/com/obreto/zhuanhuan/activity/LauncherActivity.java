/*
 * Runs the splash screen. On start it asks the server endpoint api/queryConfigByKey for ad
 * settings and writes the answer into the static AdConfig and AdBaseActivity fields, then either
 * shows a splash ad or goes straight to MainActivity. init calls loadAdConfig when an app id other
 * than "1" and a feed id are already known, and loadAppConfig otherwise; loadAppConfig also stores
 * the ad ids. Both loaders end in scheduleSplashAd, whether they succeed or stop retrying, and it
 * waits 500 ms before initAdSdk. Each ad error, load timeout, skip, end of countdown or SDK start
 * failure leads to openMainActivity, which also finishes this activity.
 */
package com.obreto.zhuanhuan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.account.ServiceQq;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.ads.AdBaseActivity;
import com.obreto.zhuanhuan.ads.AdConfig;
import com.obreto.zhuanhuan.ads.AdSdkHelper;
import com.obreto.zhuanhuan.ads.ScreenUtils;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    /**
     * Filled in by LauncherActivity_ViewBinding. It holds the splash ad view while the ad shows
     * and is emptied in onDestroy.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Shared by both config loaders. It starts at 1 and is raised before each retry, so the third
     * failure (count 3, above 2) stops retrying and goes on to scheduleSplashAd, giving at most
     * three requests.
     */
    private int retryCount = 1;
    /**
     * Never set to true here, so the four-fifths height reduction in loadSplashAd does not run
     * unless this default changes.
     */
    private boolean shrinkSplash = false;

    /**
     * Leaves the splash for the main screen. The finish call here goes through the overridden
     * finish below, so no exit animation plays; several ad callbacks reach this method.
     */
    private void openMainActivity() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    /**
     * Requests the config stored under the current app id and sets AdConfig.adFree,
     * AdConfig.adType and AdBaseActivity.adIntervalMillis from it. RxLife delivers the result on
     * the main thread, tied to this activity's lifecycle.
     */
    private void loadAdConfig() {

        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.toMain(this));

        observable.subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel value) {
                if (value.getCode() == 200) {
                    Map<String, String> obj = value.getObj();
                    if (obj != null) {
                        String status = obj.get("status");
                        // When status is "0" and the entry stored under this build's channel name
                        // equals "1.4" (ignoring case), ads are turned off whatever closeAd says.
                        if ("0".equals(status) && "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                            AdConfig.adFree = true;
                        } else {
                            String channel = getString(R.string.channel);
                            // With status other than "0", a closeAd of -1 falls back to the
                            // channel-entry test. For the huawei and vivo channels, closeAd of 1
                            // alone turns ads off, and other channels use the channel-entry test.
                            // Example: channel vivo with closeAd 0 gives adFree false even if its
                            // entry is "1.4".
                            if (value.getCloseAd() == -1) {
                                AdConfig.adFree = "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                            } else if (("huawei".equals(channel) || "vivo".equals(channel))) {
                                AdConfig.adFree = (value.getCloseAd() == 1);
                            } else {
                                AdConfig.adFree = "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                            }
                        }

                        AdConfig.adType = value.getVacation();
                        // Status "0" forces adType 0 and a 120000 ms interval. Otherwise adType 0,
                        // 1 and 2 map to 120000, 60000 and 30000 ms, and any other adType leaves
                        // the previous interval in place.
                        if ("0".equals(status)) {
                            AdBaseActivity.adIntervalMillis = 120000;
                            AdConfig.adType = 0;
                        } else {
                            if (AdConfig.adType == 0) {
                                AdBaseActivity.adIntervalMillis = 2 * 60000;
                            } else if (AdConfig.adType == 1) {
                                AdBaseActivity.adIntervalMillis = 60000;
                            } else if (AdConfig.adType == 2) {
                                AdBaseActivity.adIntervalMillis = 30000;
                            }
                        }

                    } else {
                        // Without a map, or with a non-200 code below, only closeAd decides: 1
                        // turns ads off, and any other value leaves them on.
                        AdConfig.adFree = value.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.adFree = value.getCloseAd() == 1;
                }

                // Continues to the ad step whatever adFree became; scheduleSplashAd still forces
                // ads off if no feed id is known.
                scheduleSplashAd();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                // Resends the same request until retryCount passes 2, then moves on with whatever
                // AdConfig already holds.
                if (retryCount > 2) {
                    scheduleSplashAd();
                } else {
                    retryCount++;
                    loadAdConfig();
                }
            }
        });
    }

    /**
     * Starts Umeng analytics with this build's channel name and automatic page collection. It is
     * reached only from initAdSdk when ads are enabled.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * With ads off this goes straight to the main screen. Otherwise it starts analytics, then
     * loads the splash at once if the ad SDK already reports success, or waits for
     * AdSdkHelper.init to call back.
     */
    private void initAdSdk() {
        if (!AdConfig.adFree) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkHelper.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String message) {
                        Log.i("广告TAG", "初始化失败");
                        // A failed SDK start sets the static adFree to true before leaving, so
                        // later screens that read AdConfig also see ads as off.
                        AdConfig.adFree = true;
                        openMainActivity();
                    }

                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }
                });
            }
        } else {
            openMainActivity();
        }
    }

    /**
     * Builds an ad slot for the feed id, sized from ScreenUtils, and asks for a splash ad with a
     * 3000 ms load limit. A failure within that limit goes to onError, and running past it goes to
     * onTimeout.
     */
    private void loadSplashAd() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        float expressViewWidth = ScreenUtils.getExpressWidth(LauncherActivity.this);
        int imageWidth = ScreenUtils.getImageWidth(LauncherActivity.this);
        int imageHeight = ScreenUtils.getImageHeight(LauncherActivity.this);
        float expressViewHeight = ScreenUtils.getExpressHeight(LauncherActivity.this, imageHeight);
        if (shrinkSplash) {
            // Example: an express height of 1000 becomes 800, and an image height of 1920 becomes
            // 1536.
            expressViewHeight = expressViewHeight * 4 / 5.0f;
            imageHeight = (int) (imageHeight * 4 / 5.0f);
        }
        TTAdManager adManager = AdSdkHelper.getAdManager();
        TTAdNative adNative = adManager.createAdNative(LauncherActivity.this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFeedId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();

        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                openMainActivity();
            }

            @Override
            public void onTimeout() {
                openMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad is shown only if its view exists, the container is bound and the activity
                // is not finishing; otherwise the main screen opens at once. The container is
                // emptied first so it holds a single ad view.
                if (view != null && mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // If adFree is set by the time the ad arrives, the container and the ad view
                    // are made non-clickable and disabled, so taps on the ad do nothing.
                    if (AdConfig.adFree) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    openMainActivity();
                }
                // Skip and end of countdown both lead to the main screen; clicks and shows are
                // only logged.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        openMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        openMainActivity();
                    }
                });
                //下载类广告设置下载监听
                if (ad.getInteractionType() == 4) {
                    // Attached only to ads whose interaction type is 4. Its callbacks do no more
                    // than set hasShow once a download turns active.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * Fetches the config stored under the package-name key. Unlike loadAdConfig, it first copies
     * ids out of the map: the appName, huawei, vivo, xiaomi and oppo entries become the app, feed,
     * reserved, full-screen and banner ids.
     */
    private void loadAppConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.obreto.zhuanhuan");
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.toMain(this));
        observable.subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel value) {
                if (value.getCode() == 200) {
                    Map<String, String> obj = value.getObj();
                    if (obj != null) {
                        AdConfig.setAppId(obj.get("appName"));
                        AdConfig.setFeedId(obj.get("huawei"));
                        AdConfig.setReserved(obj.get("vivo"));
                        AdConfig.setFullScreenId(obj.get("xiaomi"));
                        AdConfig.setBannerId(obj.get("oppo"));

                        String channel = getString(R.string.channel);
                        // Same adFree rules as loadAdConfig, but status "0" gives no override
                        // here. Example: channel huawei with closeAd 1 turns ads off.
                        if (value.getCloseAd() == -1) {
                            AdConfig.adFree = "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                        } else if (("huawei".equals(channel) || "vivo".equals(channel))) {
                            AdConfig.adFree = (value.getCloseAd() == 1);
                        } else {
                            AdConfig.adFree = "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                        }

                        AdConfig.adType = value.getVacation();
                        // Status "0" again pins adType to 0 and the interval to 120000 ms.
                        if ("0".equals(obj.get("status"))) {
                            AdBaseActivity.adIntervalMillis = 120000;
                            AdConfig.adType = 0;
                        } else {
                            if (AdConfig.adType == 0) {
                                AdBaseActivity.adIntervalMillis = 2 * 60000;
                            } else if (AdConfig.adType == 1) {
                                AdBaseActivity.adIntervalMillis = 60000;
                            } else if (AdConfig.adType == 2) {
                                AdBaseActivity.adIntervalMillis = 30000;
                            }
                        }
                    } else {
                        AdConfig.adFree = value.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.adFree = value.getCloseAd() == 1;
                }

                scheduleSplashAd();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                // Uses the same retryCount and the same limit of three attempts as loadAdConfig.
                if (retryCount > 2) {
                    scheduleSplashAd();
                } else {
                    retryCount++;
                    loadAppConfig();
                }
            }
        });
    }

    /**
     * Forces ads off when no feed id is known, since loadSplashAd builds its slot from that id. It
     * then runs initAdSdk on the main looper after 500 ms.
     */
    private void scheduleSplashAd() {
        if (TextUtils.isEmpty(AdConfig.getFeedId())) {
            AdConfig.adFree = true;
        }

        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> initAdSdk(), 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition whenever this activity closes,
        // including after openMainActivity.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void init() {
        // A launch that only brings an existing task to the front finishes at once, so the config
        // requests and splash ad do not run a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Clears the static last-shown times kept in AdBaseActivity at each fresh launch.
        AdBaseActivity.lastInterstitialTime = 0;
        AdBaseActivity.lastBannerTime = 0;

        ServiceQq.fetchQq();

        UserManager.getInstance().loadUser();

        // With an app id other than "1" and a feed id already set, only the ad settings are
        // refreshed. Otherwise loadAppConfig also fetches and stores the ad ids.
        if (!"1".equals(AdConfig.getAppId()) && !TextUtils.isEmpty(AdConfig.getFeedId())) {
            loadAdConfig();
        } else {
            loadAppConfig();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the ad view from the container before the activity is torn down.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

}
