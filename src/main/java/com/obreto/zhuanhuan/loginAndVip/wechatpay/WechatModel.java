package com.obreto.zhuanhuan.loginAndVip.wechatpay;

/**
 * One WeChat Pay order: the first fields describe the order the app asks for; the rest are filled
 * from the server's unified-order answer, so their names follow its JSON keys.
 */
public class WechatModel {

    public String outTradeNo;
    /**
     * Price in fen.
     */
    public String totalFee;
    public String body;
    public String packageName;
    public String notifyUrl;

    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;

    /**
     * Only the order fields are set; the answer fields stay null until filled. The price is in
     * fen: 9.9 yuan is passed as "990".
     */
    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
