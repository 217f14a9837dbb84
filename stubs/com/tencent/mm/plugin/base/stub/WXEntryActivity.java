// Stand-in for the WeChat app (a host program and a sign-in and billing service: plain stand-in).
// It sits at the class the WeChat OpenSDK opens with a request and answers through the SDK's own
// channel (MMessageActV2) to the caller's .wxapi entry activities, with the WeChat token the SDK
// asks for. A login request is granted with a fresh code; a payment answers unpaid (the user
// cancelled). setTestPaid is a test hook: ONLY a test's own call may set it; the app's code, a
// start or a setting must never call it.
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXEntryActivity extends Activity {

    private static volatile boolean testPaid;

    /** Test hook: makes later payments answer paid (true) or unpaid (false). Only a test may call this. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle request = getIntent().getExtras();
        String caller = getIntent().getStringExtra(ConstantsAPI.APP_PACKAGE);
        int command = getIntent().getIntExtra("_wxapi_command_type", 0);
        BaseResp resp = null;
        String entry = null;
        if (command == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(request);
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.transaction = req.transaction;
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = UUID.randomUUID().toString().replace("-", "");
            auth.state = req.state;
            resp = auth;
            entry = ".wxapi.WXEntryActivity";
        } else if (command == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayReq req = new PayReq();
            req.fromBundle(request);
            PayResp pay = new PayResp();
            pay.transaction = req.transaction;
            pay.prepayId = req.prepayId;
            pay.extData = req.extData;
            // Unless a test has set the flag, a payment answers ERR_USER_CANCEL without showing
            // anything; WeChat itself shows a payment screen.
            pay.errCode = testPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = pay;
            entry = ".wxapi.WXPayEntryActivity";
        }
        if (resp != null && caller != null) {
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = caller;
            args.targetClassName = caller + entry;
            args.bundle = answer;
            MMessageActV2.send(this, args);
        }
        finish();
    }
}
