/*
 * Holds one response of a configuration request as plain fields with getters and setters: a status
 * code to compare with the constants below, a message, a string-to-string map and two integer
 * flags.
 */
package com.obreto.zhuanhuan.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {

    /**
     * 请求接口成功
     */
    public static final int SUCCESSCODE = 200;

    /**
     * 用户已存在
     */
    public static final int USEREXISTCODE = 1;

    /**
     * 失败
     */
    public static final int ERRORCODE = 0;


    /**
     * The int fields default to 0 when never set, which for code equals ERRORCODE, while msg and
     * obj stay null.
     */
    private int closeAd;
    private int code;
    private String msg;
    private Map<String, String> obj;

    private int vacation;


    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }


    public int getVacation() {
        return vacation;
    }


    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }



    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
