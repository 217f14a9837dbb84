package com.obreto.zhuanhuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obreto.zhuanhuan.account.WechatLogin;

/**
 * WeChat opens <applicationId>.wxapi.WXEntryActivity with its answer to a login request; this
 * screen has no view: it hands the answer to WechatLogin and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the answer being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WechatLogin login = WechatLogin.getInstance();
        // Without a login waiting, the answer is dropped and the screen still closes.
        if (login != null) {
            login.handleIntent(intent);
        }
        // Closes in every case, as this screen shows nothing.
        finish();
    }
}
