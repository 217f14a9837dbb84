/*
 * Carries one response through public fields: a status code, a message, and a nested object
 * holding a single text field.
 */
package com.obreto.zhuanhuan.loginAndVip.model;

public class PolicyModel {

    public static final int SUCCESSCODE = 200;
    /**
     * 用户已存在
     */
    public static final int USEREXISTCODE = 1;
    /**
     * 失败
     */
    public static final int ERRORCODE = 0;

    public String msg;
    public int code;
    public Obj obj;


    public static class Obj {
        public String privContent;
    }

}
