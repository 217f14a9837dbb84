package com.obreto.zhuanhuan.account;

import android.text.TextUtils;

import com.obreto.zhuanhuan.loginAndVip.model.AdConfigModel;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * The customer-service QQ number the policy pages show, read once from the server config at start.
 */
public final class ServiceQq {

    /**
     * Empty until the server has answered.
     */
    public static volatile String qq = "";

    private ServiceQq() {
    }

    /**
     * Asks api/queryConfigByKey for key "qq" (obj {"qq": number}). No screen owns this request, so
     * it is subscribed directly (the request runs on an io thread); a failed request keeps the previous number.
     */
    public static void fetchQq() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "qq");
        // Nothing here holds a screen, so the undisposed subscription only ever writes the static
        // field.
        request.asClass(AdConfigModel.class).subscribe(model -> {
            Map<String, String> obj = model.getObj();
            // Only a success answer with a non-empty number replaces qq; anything else leaves the
            // previous value.
            if (model.getCode() == AdConfigModel.SUCCESSCODE && obj != null && !TextUtils.isEmpty(obj.get("qq"))) {
                qq = obj.get("qq");
            }
        }, error -> {
        });
    }
}
