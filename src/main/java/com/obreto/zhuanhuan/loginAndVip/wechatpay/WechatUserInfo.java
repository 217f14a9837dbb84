/*
 * Plain holder for user-profile fields: openid, nickname, avatar URL, and error code and message.
 */
package com.obreto.zhuanhuan.loginAndVip.wechatpay;

public class WechatUserInfo {
    public String openid;
    public String errcode;
    public String errmsg;
    public String nickname;
    public String headimgurl;
}
