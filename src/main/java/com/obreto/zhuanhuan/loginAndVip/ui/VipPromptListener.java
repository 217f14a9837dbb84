package com.obreto.zhuanhuan.loginAndVip.ui;

/**
 * VIP 提示弹窗的回调
 */
public interface VipPromptListener {

    /**
     * Called only from the ad button, before the dialog is dismissed.
     */
    void onAdDismissed();// 关闭弹窗后，继续使用操作

    void onAlreadyVip(); // 已经是VIP，不需要弹窗
}
