package com.obreto.zhuanhuan.loginAndVip.wechatpay;

/**
 * 请求结果回调
 */
public interface OnRequestListener {
    /**
     * @param code 返回码
     * @param msg  提示消息
     */
    void onCallback(int code, String msg);
}
