package com.obreto.zhuanhuan.account.alipay;

/**
 * Result of an Alipay payment, as the fields of the map PayTask.payV2 returns.
 */
public interface AliPayCallback {
    /**
     * @param status resultStatus: "9000" paid, "6001" cancelled by the user, anything else failed
     * @param result result, the signed payment answer
     * @param memo   memo, Alipay's message
     */
    void onPayResult(String status, String result, String memo);
}
