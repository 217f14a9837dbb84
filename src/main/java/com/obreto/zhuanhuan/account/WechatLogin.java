package com.obreto.zhuanhuan.account;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * WeChat login through the WeChat OpenSDK: sends a SendAuth request to the WeChat app, whose answer
 * comes back through wxapi.WXEntryActivity and is handed to the waiting callback.
 */
public final class WechatLogin implements IWXAPIEventHandler {

    public interface WechatLoginCallback {
        /**
         * @param code the authorization code, exchanged for an access token afterwards
         */
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }

    private static WechatLogin instance;

    private final IWXAPI api;
    private WechatLoginCallback callback;
    private String state;

    private WechatLogin(Context context, String appId) {
        // The application context keeps the singleton from holding a screen alive.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        // Each call replaces the instance; a login still waiting on the old one never gets an
        // answer.
        instance = new WechatLogin(context, appId);
    }

    /**
     * The instance of the last init, or null before any.
     */
    public static WechatLogin getInstance() {
        return instance;
    }

    /**
     * Asks WeChat for an authorization; without WeChat installed, or when WeChat cannot be
     * reached, the callback gets onFailure at once.
     */
    public void login(WechatLoginCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh random state per request lets onResp tell this request's answer from a stale
        // one.
        req.state = UUID.randomUUID().toString();
        // Set before sending, since the answer is matched against these fields.
        this.callback = callback;
        this.state = req.state;
        if (!api.sendReq(req)) {
            // Cleared so a later stray answer cannot reach a callback that already got onFailure.
            this.callback = null;
            callback.onFailure();
        }
    }

    /**
     * Lets the SDK read WeChat's answer from the entry activity's intent; false when the intent
     * holds none.
     */
    public boolean handleIntent(Intent intent) {
        return api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Hands a SendAuth answer to the waiting callback (once); an answer for another request
     * (state mismatch) counts as a failure.
     */
    @Override
    public void onResp(BaseResp resp) {
        WechatLoginCallback cb = callback;
        // With no login waiting, or an answer of another kind, nothing happens and the callback
        // stays set.
        if (cb == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        // Cleared before calling back, so each login gets exactly one outcome even if WeChat
        // answers twice.
        callback = null;
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // Success needs both ERR_OK and the matching state; ERR_OK with another state falls
        // through to onFailure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && state != null && state.equals(authResp.state)) {
            cb.onSuccess(authResp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            cb.onFailure();
        }
    }
}
