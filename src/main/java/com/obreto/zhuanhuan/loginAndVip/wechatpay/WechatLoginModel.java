/*
 * Holds the fields of a token reply, or errcode and errmsg when the reply is an error.
 */
package com.obreto.zhuanhuan.loginAndVip.wechatpay;

public class WechatLoginModel {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    public String errcode;
    public String errmsg;
}
