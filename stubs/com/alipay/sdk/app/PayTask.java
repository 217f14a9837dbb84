// Stand-in for the Alipay SDK's payment call (billing service: plain stand-in). No payment is
// made: payV2 answers resultStatus "6001" (the user left the payment; nothing paid).
// setTestResultStatus is a test hook: ONLY a test's own call may set it (e.g. to "9000", paid);
// the app's code must never call it.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer given when no test has set one: the user cancelled, unpaid. */
    private static final String CANCELLED = "6001";
    private static final String PAID = "9000";

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: makes every later payV2 answer {@code resultStatus}; null restores the unpaid
     * answer. Only a test may call this.
     */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * @param orderInfo   the signed order string (URL-encoded key=value pairs joined by "&")
     * @param showLoading whether Alipay would show its loading indicator
     * @return resultStatus, result (the payment answer, only when paid) and memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // The Alipay SDK shows its payment screen and blocks until the user is done. This stub
        // answers at once and reads nothing of orderInfo but biz_content.
        String status = testResultStatus != null ? testResultStatus : CANCELLED;
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", PAID.equals(status) ? paidResult(orderInfo) : "");
        answer.put("memo", CANCELLED.equals(status) ? "用户中途取消" : "");
        return answer;
    }

    /** The payment answer for the order: its trade number and amount. */
    private static String paidResult(String orderInfo) {
        try {
            JSONObject biz = new JSONObject();
            String bizContent = orderParam(orderInfo, "biz_content");
            if (bizContent != null) {
                biz = new JSONObject(bizContent);
            }
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("out_trade_no", biz.optString("out_trade_no"))
                    .put("total_amount", biz.optString("total_amount"));
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static String orderParam(String orderInfo, String key) {
        if (orderInfo == null) {
            return null;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
