package com.obreto.zhuanhuan.account.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the order string of an Alipay app payment (alipay.trade.app.pay): the request parameters,
 * URL-encoded, followed by "&sign=..." over the sorted raw parameters.
 */
public final class PayParamBuilder {

    private PayParamBuilder() {
    }

    /**
     * Request parameters of one order.
     *
     * @param appId       Alipay app id
     * @param rsa2        true for sign_type RSA2 (SHA256withRSA), false for RSA (SHA1withRSA)
     * @param body        order description (the app's package name)
     * @param totalAmount price in yuan
     * @param subject     order title
     * @param outTradeNo  the app's order number
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String body, String totalAmount, String subject, String outTradeNo) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        // biz_content is JSON built by hand; jsonEscape keeps a quote or backslash in a value from
        // breaking it. timeout_express "30m" gives the order thirty minutes to be paid.
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + jsonEscape(totalAmount) + "\",\"subject\":\"" + jsonEscape(subject) + "\",\"body\":\""
                + jsonEscape(body) + "\",\"out_trade_no\":\"" + jsonEscape(outTradeNo) + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Alipay reads the timestamp as Beijing time
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        params.put("timestamp", format.format(System.currentTimeMillis()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * "key=value&..." in key order, values URL-encoded.
     */
    public static String buildOrderParam(Map<String, String> params) {
        return join(params, true);
    }

    /**
     * "sign=..." (URL-encoded Base64 signature) over the raw "key=value&..." in key order, signed
     * with the Base64 PKCS#8 private key; an empty key gives an empty sign value.
     */
    public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
        if (privateKey == null || privateKey.isEmpty()) {
            return "sign=";
        }
        try {
            // The key text must be a PKCS#8 key; any other form fails here and is rethrown below
            // as IllegalArgumentException.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            // The signature covers the raw values, while the order string carries encoded ones;
            // both list the keys in the same sorted order.
            signature.update(join(params, false).getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line; it is URL-encoded because it can hold '+', '/'
            // and '='.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Alipay private key unusable", e);
        }
    }

    private static String join(Map<String, String> params, boolean encode) {
        // HashMap order is arbitrary, so keys are sorted to give one fixed order.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = params.get(key);
            // Values must not be null: raw they would print as "null", and URLEncoder throws on
            // null.
            sb.append(key).append('=').append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jsonEscape(String value) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again: a"b becomes a\"b.
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
