package com.obreto.zhuanhuan.loginAndVip.model;

/**
 * Server answer carrying a user (login, register, password change, VIP update).
 */
public class ApiModel {

    /**
     * Gson fills these from the keys code, msg and obj; a missing obj stays null.
     */
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
