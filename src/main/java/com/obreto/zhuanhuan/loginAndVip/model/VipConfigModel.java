package com.obreto.zhuanhuan.loginAndVip.model;

import java.util.List;

/**
 * Server answer carrying the VIP plans and their prices.
 */
public class VipConfigModel {

    private int code;
    private String msg;
    /**
     * One entry per plan; Gson leaves this null when the answer has no obj.
     */
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
