/*
 * Base activity that puts a subclass's follow-up step, onContinue, behind an ad or a login/VIP
 * flow, and shows a throttled bottom banner. showFullScreenAd and showInterstitialAd store this
 * class's name in pendingActivityName and hand off to AdManager.showGatedAd. When AdManager posts
 * AdClosedEvent over EventBus, adClose runs on the main thread, and only the activity whose class
 * name matches goes on. The static timestamps and interval are shared by every subclass.
 */
package com.obreto.zhuanhuan.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.RegisterActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带广告功能的基类 Activity
 * 封装了全屏广告、插屏广告、底部 Banner 广告的展示逻辑。
 */
public abstract class AdBaseActivity extends BaseActivity {

    /** 等待广告关闭后继续执行的 Activity 类名 */
    public static String pendingActivityName;

    /** 广告展示间隔：2 分钟 */
    public static long adIntervalMillis = 2 * 60 * 1000;
    /** 上次展示插屏广告时间 */
    public static long lastInterstitialTime;
    /** 上次展示 Banner 广告时间 */
    public static long lastBannerTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adClose can only receive AdClosedEvent if this activity is subscribed before an ad flow
        // posts one.
        registerEventBus();
    }

    /**
     * 广告流程结束后执行的后续逻辑，子类按需重写
     */
    protected void onContinue() {
    }

    /**
     * 显示底部 Banner 广告，受时间间隔限制（免广告时不显示）
     */
    protected void showBannerAd(final ViewGroup container) {
        if (AdConfig.adFree) {
            return;
        }
        // 如果在广告间隔时间内，则不显示广告
        if (System.currentTimeMillis() - lastBannerTime < adIntervalMillis) {
            return;
        }
        
        // 更新上次展示时间
        lastBannerTime = System.currentTimeMillis();
		AdManager.getInstance().withActivity(this).loadBannerAd(container);
	}
    
    /**
     * 显示全屏广告；免广告模式下按登录和 VIP 状态跳转或直接继续
     * 当广告关闭后，自动继续当前 Activity 的业务逻辑
     */
    protected void showFullScreenAd() {
    	// In ad-free mode, onContinue runs here only for a logged-in VIP. Otherwise the register
    	// or VIP page opens.
    	if (AdConfig.adFree) {
    		if (!UserManager.getInstance().isLoggedIn()) {
    			RegisterActivity.start(this, true);
    		} else {
    			if (UserManager.getInstance().isVip()) {
    				onContinue();
    			} else {
    				Intent intent = new Intent(activity, VipActivity.class);
    				activity.startActivity(intent);
    			}
    		}
    		return;
		}

    	// 记录当前 Activity，广告关闭后继续执行
    	pendingActivityName = getClass().getName();
    	AdManager.getInstance().withActivity(activity).showGatedAd(true, true);
    }
    
    /**
     * 显示全屏广告（插屏广告），受时间间隔限制
     * 当广告关闭后，自动继续当前 Activity 的业务逻辑
     */
	protected void showInterstitialAd() {
		if (AdConfig.adFree) {
			onContinue();
    		return;
		}
		
		// 如果在广告间隔时间内，则不显示广告，直接继续业务逻辑
    	if (System.currentTimeMillis() - lastInterstitialTime < adIntervalMillis) {
    		onContinue();
    		return;
    	}

    	// 记录当前 Activity，广告关闭后继续执行
    	pendingActivityName = getClass().getName();
    	// With loginFirst false, a disabled or ad-free configuration posts AdClosedEvent at once,
    	// and adClose then runs onContinue.
    	AdManager.getInstance().withActivity(activity).showGatedAd(false, false);
    }

    /**
     * 接收广告关闭事件，若当前 Activity 正在等待则继续业务逻辑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdClosedEvent event) {
    	if (getClass().getName().equals(pendingActivityName)) {
    		// The name is cleared before onContinue, so a later AdClosedEvent cannot run it a
    		// second time.
    		pendingActivityName = null;
    		onContinue();
    	}
    }
}
