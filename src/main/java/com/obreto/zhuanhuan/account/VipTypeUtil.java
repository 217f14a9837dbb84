package com.obreto.zhuanhuan.account;

import com.obreto.zhuanhuan.loginAndVip.model.VipGoodsModel;

/**
 * VIP plans travel to and from the server as codes: "0" lifetime, "1" yearly, "2" monthly.
 */
public final class VipTypeUtil {

    public static final String FOREVER = "0";
    public static final String YEAR = "1";
    public static final String MONTH = "2";

    private VipTypeUtil() {
    }

    /**
     * Code of a plan name (VipGoodsModel's product names); null for an unknown name.
     */
    public static String vipTypeCode(String name) {
        // equals is called on the constant, so a null name gives null instead of throwing.
        if (VipGoodsModel.FOREVER_VIP.equals(name)) {
            return FOREVER;
        } else if (VipGoodsModel.YEAR_VIP.equals(name)) {
            return YEAR;
        } else if (VipGoodsModel.MONTH_VIP.equals(name)) {
            return MONTH;
        }
        return null;
    }

    /**
     * Plan name of a code; an unknown code reads as plain "会员".
     */
    public static String vipTypeName(String code) {
        if (FOREVER.equals(code)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if (YEAR.equals(code)) {
            return VipGoodsModel.YEAR_VIP;
        } else if (MONTH.equals(code)) {
            return VipGoodsModel.MONTH_VIP;
        }
        // A null code ends here too.
        return "会员";
    }
}
