/*
 * Runs a sign-up screen with two paths: an account and password form, or WeChat authorization. The
 * form path checks the input on screen, hashes the password with MD5 and posts it to
 * api/doRegister. The WeChat path gets a code from the SDK, trades it for an access token, loads
 * the profile, then registers with the openid as username. If the server says that account already
 * exists, it calls the login endpoint instead. Replies arrive on the main thread through RxLife,
 * and success saves the user, posts a UserEvent and closes the screen, opening VipActivity first
 * in buy mode for non-VIP users.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.activity.PrivacyActivity;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.account.Md5Util;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.account.WechatLogin;
import com.obreto.zhuanhuan.loginAndVip.model.ApiModel;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.obreto.zhuanhuan.loginAndVip.model.UserEvent;
import com.obreto.zhuanhuan.loginAndVip.wechatpay.WechatLoginModel;
import com.obreto.zhuanhuan.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录注册页面
 */
public final class RegisterActivity extends BaseActivity {
    /**
     * Read from the "isBuy" intent extra in init. When true, a successful sign-up or login by a
     * user whose isVip is 0 opens VipActivity before this screen finishes. It is also passed on to
     * the password login screen.
     */
    private boolean buyMode;
    /**
     * Shared launcher instance that the static start method delegates to.
     */
    public static final Launcher Companion = new Launcher(null);
    /**
     * Memo of views by id, filled by findCachedView. Only non-null lookups are stored, so a
     * missing id is searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }
    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
    /**
     * Checks the cache first, then falls back to findViewById and stores any hit so later calls
     * skip the tree walk. Returns null, uncached, for an id the layout lacks. Callers dereference
     * the result with no null check, so every id they use must exist in the layout.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View found = findViewById(id);
            if (found == null) {
                return null;
            } else {
                map.put(Integer.valueOf(id), found);
                return found;
            }
        }
        return view;
    }
    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                RegisterActivity.onBackClick(RegisterActivity.this, view);
            }
        });
        // The right text button opens the password login screen.
        Button passwordLoginButton = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        passwordLoginButton.setTextColor(Color.parseColor("#212832"));
        passwordLoginButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                RegisterActivity.onPasswordLoginClick(RegisterActivity.this, view);
            }
        });
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        // Registers the app id with the WeChat SDK. loginWithWechat later sets up WechatLogin with
        // the same id.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        // Defaults to false when the intent has no "isBuy" extra.
        this.buyMode = getIntent().getBooleanExtra("isBuy", false);
    }
    /**
     * Closes the screen without sending or saving anything.
     */
    private static final void onBackClick(RegisterActivity registerActivity, View view) {
        registerActivity.finish();
    }
    /**
     * Passes buyMode along so a purchase flow carries on after a password login.
     */
    private static final void onPasswordLoginClick(RegisterActivity registerActivity, View view) {
        LoginActivity.Companion.start(registerActivity, registerActivity.buyMode);
    }
    /**
     * Click dispatcher for the form's controls. It compares the clicked view by identity against
     * each cached view in turn, and the first match wins. A view that matches none is ignored.
     */
    public final void onItemBtnClick(View view) {
        // Shared by both toggle branches. The branches exclude each other, so it is still false
        // when either one starts.
        boolean shown = false;
        // The toggle's selected state decides visibility. One tap turns selected from false to
        // true, which shows plain text and the show icon; a second tap masks the text again. After
        // the swap the cursor is put back at the end of the text.
        if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle))) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).isSelected());
            if (((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).isSelected()) {
                shown = true;
            }
            if (shown) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findCachedView(ViewIds.passwordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findCachedView(ViewIds.passwordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.passwordEdit)).setSelection(((EditText) findCachedView(ViewIds.passwordEdit)).length());
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) findCachedView(ViewIds.confirmPasswordToggle))) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.confirmPasswordToggle)).setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.confirmPasswordToggle)).isSelected());
            // Same show and hide logic as the password toggle, applied to the confirm field.
            if (((QMUIAlphaImageButton) findCachedView(ViewIds.confirmPasswordToggle)).isSelected()) {
                shown = true;
            }
            if (shown) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.confirmPasswordToggle)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findCachedView(ViewIds.confirmPasswordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.confirmPasswordToggle)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findCachedView(ViewIds.confirmPasswordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.confirmPasswordEdit)).setSelection(((EditText) findCachedView(ViewIds.confirmPasswordEdit)).length());
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) findCachedView(ViewIds.registerButton))) {
            // Validation sends a request only when every check passes.
            validateRegisterForm();
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) findCachedView(ViewIds.wechatLoginButton))) {
            // Needs the agreement box to be checked; loginWithWechat enforces this.
            loginWithWechat();
        } else if (Intrinsics.areEqual(view, (LinearLayout) findCachedView(ViewIds.agreementLayout))) {
            ((ImageView) findCachedView(ViewIds.agreementCheckbox)).setSelected(!((ImageView) findCachedView(ViewIds.agreementCheckbox)).isSelected());
            ((ImageView) findCachedView(ViewIds.agreementCheckbox)).setImageResource(((ImageView) findCachedView(ViewIds.agreementCheckbox)).isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.userAgreementText))) {
            // The user agreement link passes 1 and the privacy policy link below passes 0 to the
            // same screen.
            PrivacyActivity.start(this, 1);
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.privacyPolicyText))) {
            PrivacyActivity.start(this, 0);
        }
    }
    /**
     * If the agreement checkbox is not selected, shows a tip on the agreement row and returns. A
     * success callback hands over an authorization code that starts the token, profile and
     * register chain. Cancel and failure only show a toast; no loading tip is up yet, so none
     * needs dismissing.
     */
    private final void loginWithWechat() {
        if (!((ImageView) findCachedView(ViewIds.agreementCheckbox)).isSelected()) {
            showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "请阅读并勾选用户协议");
            return;
        }
        WechatLogin.init(this, "YOUR_WECHAT_APP_ID");
        WechatLogin.getInstance().login(new WechatLogin.WechatLoginCallback() {
            @Override
            public void onSuccess(String code) {
                RegisterActivity.this.fetchWechatAccessToken(code);
            }
            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure() {
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Checks run in a fixed order and stop at the first problem: empty account, account under 6
     * chars, empty password, password under 6, password differs from the confirm field, agreement
     * unchecked. For example, the account "abc12" (5 chars) gets the length message before the
     * password is read. Lengths count the raw text with no trimming, so spaces count too.
     */
    private final void validateRegisterForm() {
        String account = ((EditText) findCachedView(ViewIds.accountEdit)).getText().toString();
        boolean agreed = false;
        if (TextUtils.isEmpty(account)) {
            showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "请输入账号");
        } else if (account.length() < 6) {
            showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "账号的长度不能少于6个字符");
        } else {
            String password = ((EditText) findCachedView(ViewIds.passwordEdit)).getText().toString();
            if (TextUtils.isEmpty(password)) {
                showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "请输入密码");
            } else if (password.length() < 6) {
                showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "密码的长度不能少于6个字符");
            } else if (!Intrinsics.areEqual(password, ((EditText) findCachedView(ViewIds.confirmPasswordEdit)).getText().toString())) {
                showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "密码不一致");
            } else {
                ImageView imageView = (ImageView) findCachedView(ViewIds.agreementCheckbox);
                if (imageView.isSelected()) {
                    agreed = true;
                }
                if (!agreed) {
                    showErrorTip((LinearLayout) findCachedView(ViewIds.agreementLayout), "请阅读并勾选用户协议");
                } else {
                    // Passes the plain password; registerWithPassword does the hashing.
                    registerWithPassword(account, password);
                }
            }
        }
    }
    /**
     * Shows a loading tip that stays up through the token, profile and register requests. Each
     * error exit along that chain dismisses it.
     */
    private final void fetchWechatAccessToken(String code) {
        showLoadingTip("正在登录...");
        // The app id, secret and code fill the three %s slots in that order after the base URL
        // from App.getWechatApiBaseUrl(). Arrays.copyOf with length 3 keeps the array as it is.
        String url = String.format(App.getWechatApiBaseUrl() + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code}, 3));
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity, so the callbacks can touch views.
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(model -> onAccessTokenLoaded(this, model), error -> onAccessTokenError(this, error));
    }
    /**
     * Passes openid and access token straight to the profile request without checking them; the
     * loading tip stays up.
     */
    private static final void onAccessTokenLoaded(RegisterActivity registerActivity, WechatLoginModel wechatLoginModel) {
        String openid = wechatLoginModel.openid;
        String accessToken = wechatLoginModel.access_token;
        registerActivity.fetchWechatUserInfo(openid, accessToken);
    }
    /**
     * Ends the WeChat chain: clears the tip and shows a retry toast.
     */
    private static final void onAccessTokenError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissTipDialog();
        Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
    }
    /**
     * Requests the profile for this token and openid, with zh_CN as the language.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        String url = String.format(App.getWechatApiBaseUrl() + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{accessToken, openid}, 2));
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(info -> onUserInfoLoaded(this, info), error -> onUserInfoError(this, error));
    }
    /**
     * A null or empty errcode means the profile arrived, so the chain moves on to registration
     * with the tip still shown. Any other errcode ends the flow with a toast.
     */
    private static final void onUserInfoLoaded(RegisterActivity registerActivity, WechatUserInfo wechatUserInfo) {
        CharSequence errcode = wechatUserInfo.errcode;
        if (errcode == null || errcode.length() == 0) {
            registerActivity.registerWithWechat(wechatUserInfo);
            return;
        }
        Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
        registerActivity.dismissTipDialog();
    }
    /**
     * Network failure on the profile request ends the chain the same way as a token error.
     */
    private static final void onUserInfoError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissTipDialog();
        Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
    }
    /**
     * Posts to api/dologin with the MD5 of the value given, so callers pass plain text. Its only
     * caller is the WeChat fallback, which passes the openid as both username and password.
     * Hashing it here gives the same md5(openid) that registerWithWechat sent as pwd. It shows no
     * tip of its own because that path leaves its tip up.
     */
    private final void loginWithPassword(String account, String password) {
        String md5 = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", account);
        request.add("pwd", md5);
        // The hash, not the plain text, goes to onLoginResult and is stored on the user.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(model -> onLoginResult(this, md5, model), error -> onLoginError(this, error));
    }
    /**
     * Code 200 is success: the returned user gets the hashed password, is saved and announced
     * through EventBus, and the screen closes. Any other code shows the server message, or a
     * network message when that is empty.
     */
    private static final void onLoginResult(RegisterActivity registerActivity, String password, ApiModel apiModel) {
        registerActivity.dismissTipDialog();
        if (apiModel.getCode() == 200) {
            Toast.makeText(registerActivity, "登录成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            // Example: launched with isBuy true, a user whose isVip is 1 just closes the screen,
            // with no VIP screen.
            if (registerActivity.buyMode && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }
            registerActivity.finish();
        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "网络异常，请重试！");
        } else {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), apiModel.getMsg());
        }
    }
    /**
     * Dismisses the tip that the WeChat register path left up.
     */
    private static final void onLoginError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissTipDialog();
        registerActivity.showErrorTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "登录失败");
    }
    /**
     * Sends the account, the MD5 of the password, loginType "1" and this app's package name. The
     * WeChat variant below sends loginType "2".
     */
    private final void registerWithPassword(String account, String password) {
        showLoadingTip("请稍后...");
        String md5 = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", account);
        request.add("pwd", md5);
        request.add("loginType", "1");
        request.add("packageName", App.getContext().getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(model -> onRegisterResult(this, md5, model), error -> onRegisterError(this, error));
    }
    /**
     * Dismisses the tip first in every case. On code 200 it saves the user, posts the event, may
     * open the VIP screen and closes, just like onLoginResult. Other codes show a message on the
     * agreement row.
     */
    private static final void onRegisterResult(RegisterActivity registerActivity, String password, ApiModel apiModel) {
        registerActivity.dismissTipDialog();
        if (apiModel.getCode() == 200) {
            Toast.makeText(registerActivity, "注册成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            if (registerActivity.buyMode && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }
            registerActivity.finish();
        } else if (apiModel.getCode() == 1) {
            registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "账号已存在");
        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
            registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "网络异常，请重试！");
        } else {
            registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), apiModel.getMsg());
        }
    }
    /**
     * Transport failure; the server gave no code, so a generic message is shown.
     */
    private static final void onRegisterError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissTipDialog();
        registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "网络异常，请重试！");
    }
    /**
     * Uses the openid as username and MD5(openid) as pwd, and adds the nickname and loginType "2".
     * Because the pwd depends only on the openid, a later login for the same WeChat account can
     * rebuild it.
     */
    private final void registerWithWechat(WechatUserInfo wechatUserInfo) {
        String md5 = Md5Util.md5(wechatUserInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", wechatUserInfo.openid);
        request.add("pwd", md5);
        request.add("loginType", "2");
        request.add("nickName", wechatUserInfo.nickname);
        request.add("packageName", App.getContext().getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(model -> onWechatRegisterResult(this, md5, wechatUserInfo, model), error -> onWechatRegisterError(this, error));
    }
    /**
     * Unlike the password variant, it does not dismiss the tip up front. On code 1 the tip stays
     * up while loginWithPassword runs, and onLoginResult or onLoginError then clears it. On code
     * 200 the hashed openid is stored as the user's password.
     */
    private static final void onWechatRegisterResult(RegisterActivity registerActivity, String password, WechatUserInfo userInfo, ApiModel apiModel) {
        if (apiModel.getCode() == 200) {
            registerActivity.dismissTipDialog();
            Toast.makeText(registerActivity, "登录成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            if (registerActivity.buyMode && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }
            registerActivity.finish();
        } else if (apiModel.getCode() == 1) {
            // the WeChat account is already registered, so log in with its openid instead
            registerActivity.loginWithPassword(userInfo.openid, userInfo.openid);
        } else {
            registerActivity.dismissTipDialog();
            if (TextUtils.isEmpty(apiModel.getMsg())) {
                registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "网络异常，请重试！");
            } else {
                registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), apiModel.getMsg());
            }
        }
    }
    /**
     * Dismisses the tip and shows a generic network message.
     */
    private static final void onWechatRegisterError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissTipDialog();
        registerActivity.showSuccessTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreementLayout), "网络异常，请重试！");
    }
    /**
     * Static entry that forwards to Companion, which ignores a null context.
     */
    public static final void start(Context context, boolean isBuy) {
        Companion.start(context, isBuy);
    }

    /**
     * Starts this activity with the "isBuy" extra that init reads back.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker argument is ignored; this only calls the private constructor, and Companion
         * is built with null.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context, boolean isBuy) {
            // A null context makes start do nothing instead of throwing.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }
}
