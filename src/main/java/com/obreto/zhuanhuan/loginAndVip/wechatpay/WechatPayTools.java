package com.obreto.zhuanhuan.loginAndVip.wechatpay;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * WeChat Pay: the server places the unified order (it holds the merchant key and signs), then the
 * app hands the answer to the WeChat app as a PayReq. WeChat reports the payment through
 * wxapi.WXPayEntryActivity, which passes it to the waiting listener.
 * Listener codes: 0 paid, -2 cancelled, any other value failed (with the message to show).
 */
public final class WechatPayTools {

    /**
     * Unified-order answer of the server.
     */
    public static class UnifiedOrderModel {
        public int code;
        public String msg;
        public WechatModel obj;
    }

    /**
     * Only one order waits at a time: a second call replaces api and listener, so the earlier
     * listener is never called.
     */
    private static IWXAPI api;
    private static OnRequestListener listener;
    private static final IWXAPIEventHandler HANDLER = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            // Answers of other types are ignored and leave the listener waiting.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    finish(0, "支付成功");
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    finish(BaseResp.ErrCode.ERR_USER_CANCEL, "支付取消");
                } else {
                    finish(resp.errCode, "支付失败");
                }
            }
        }
    };

    private WechatPayTools() {
    }

    /**
     * Places the order and opens WeChat to pay it. The listener may be called on a background
     * thread. mchId and payKey stay with the server, which signs the order.
     */
    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String payKey, WechatModel model, OnRequestListener onRequestListener) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        wxapi.registerApp(appId);
        // This result goes straight to the given listener; the stored api and listener stay as
        // they were.
        if (!wxapi.isWXAppInstalled()) {
            onRequestListener.onCallback(BaseResp.ErrCode.ERR_COMM, "未安装微信");
            return;
        }
        // Stored before the request goes out, so that handleIntent can read WeChat's answer with
        // this api.
        api = wxapi;
        listener = onRequestListener;
        RxHttpFormParam request = RxHttp.postForm("api/wechatUnifiedOrder");
        request.add("body", model.body);
        request.add("totalFee", model.totalFee);
        request.add("outTradeNo", model.outTradeNo);
        request.add("packageName", model.packageName);
        request.add("notifyUrl", model.notifyUrl);
        request.asClass(UnifiedOrderModel.class).subscribe(answer -> {
            // Both a 200 code and an order are needed; a missing obj is treated as a failed order.
            if (answer.code != 200 || answer.obj == null) {
                finish(BaseResp.ErrCode.ERR_COMM, "下单失败");
                return;
            }
            WechatModel order = answer.obj;
            PayReq req = new PayReq();
            req.appId = order.appid;
            req.partnerId = order.partnerid;
            req.prepayId = order.prepayid;
            req.packageValue = order.packageValue;
            req.nonceStr = order.noncestr;
            req.timeStamp = order.timestamp;
            req.sign = order.sign;
            // False means WeChat was not opened, so no answer will come and the listener is told
            // now.
            if (!wxapi.sendReq(req)) {
                finish(BaseResp.ErrCode.ERR_SENT_FAILED, "支付失败");
            }
        }, error -> finish(BaseResp.ErrCode.ERR_COMM, "下单失败"));
    }

    /**
     * Lets the SDK read WeChat's pay answer from the entry activity's intent; false when no order
     * is waiting or the intent holds no answer.
     */
    public static boolean handleIntent(Intent intent) {
        // With no order placed yet there is no api, so the intent is left unread.
        return api != null && api.handleIntent(intent, HANDLER);
    }

    /**
     * Gives the result to the waiting listener once.
     */
    private static synchronized void finish(int code, String msg) {
        OnRequestListener l = listener;
        listener = null;
        if (l != null) {
            l.onCallback(code, msg);
        }
    }
}
