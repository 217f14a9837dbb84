package com.obreto.zhuanhuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obreto.zhuanhuan.loginAndVip.wechatpay.WechatPayTools;

/**
 * WeChat opens <applicationId>.wxapi.WXPayEntryActivity with the result of a payment; this screen
 * has no view: it hands the result to WechatPayTools and closes.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes whether or not an order was waiting for the result.
        WechatPayTools.handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the result being handled.
        setIntent(intent);
        WechatPayTools.handleIntent(intent);
        finish();
    }
}
