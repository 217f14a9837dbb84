/*
 * Runs a login screen that checks the account, the password and the agreement box, then posts a
 * form with an MD5 hash of the password. On success it saves the returned user, posts a UserEvent,
 * may open VipActivity, and returns RESULT_OK. The launcher registers a result callback that
 * finishes the calling activity only on that OK result. All view lookups go through a per-instance
 * cache. One click handler routes each click by comparing the clicked view with the cached views.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.account.Md5Util;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.activity.PrivacyActivity;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.ApiModel;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.obreto.zhuanhuan.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 登录
 */
public final class LoginActivity extends BaseActivity {
    /**
     * Shared launcher instance that callers use to open this screen.
     */
    public static final LoginLauncher Companion = new LoginLauncher(null);
    /**
     * Copied from the "isBuy" extra in init; when true and the logged-in user's isVip is 0,
     * VipActivity is opened after a successful login.
     */
    private boolean buyIntent;
    /**
     * Keyed by view id and filled lazily by findViewCached; lookups that find nothing are not
     * stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public static   final   class  LoginLauncher{
        private LoginLauncher(){}

        public LoginLauncher(DefaultConstructorMarker marker){
              this();
        }

        /**
         * Puts the isBuy flag in the intent, registers a StartActivityForResult callback under the
         * key "login" on the caller's result registry, and launches a copy of the intent.
         */
        public  final  void     start(final ComponentActivity context, boolean isBuy){
              Intrinsics.checkNotNullParameter(context, "context");
              Intent intent = new Intent(context, LoginActivity.class);
              intent.putExtra("isBuy", isBuy);
              context.getActivityResultRegistry().register("login", new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> finishIfOk(context, result))
                      .launch(new Intent(intent));
        }

        /**
         * Closes the caller only when login ended with RESULT_OK, which onLoginResult sets on code
         * 200; backing out leaves the default RESULT_CANCELED, so the caller stays open.
         */
        private final  static  void  finishIfOk(ComponentActivity context, androidx.activity.result.ActivityResult result){
             Intrinsics.checkNotNullParameter(context, "$context");
             if(result.getResultCode() == RESULT_OK){
                 context.finish();
             }
        }
    }

    /**
     * Checks run in order: account, then password, then agreement, and only the first failure is
     * shown. With both fields empty, only "请输入账号" appears. Text is not trimmed, so a value of only
     * spaces passes.
     */
    private final void validateAndLogin() {
        String error;
        String account = ((EditText) findViewCached(ViewIds.accountEdit)).getText().toString();
        if (account.length() == 0) {
            error = "请输入账号";
        } else {
            String password = ((EditText) findViewCached(ViewIds.passwordEdit)).getText().toString();
            if (password.length() == 0) {
                error = "请输入密码";
            } else {
                ImageView imageView = (ImageView) findViewCached(ViewIds.agreementCheck);
                // Throws if the layout has no agreement check view, rather than failing later on a
                // null.
                Intrinsics.checkNotNull(imageView);
                if (imageView.isSelected()) {
                    doLogin(account, password);
                    return;
                }
                error = "请阅读并勾选用户协议";
            }
        }
        // Every validation message is shown anchored to the agreement layout.
        showErrorTip((LinearLayout) findViewCached(ViewIds.agreementLayout), error);
    }

    private static final void onBackClicked(LoginActivity loginActivity, View view) {
        Intrinsics.checkNotNullParameter(loginActivity, "this$0");
        loginActivity.finish();
    }

    /**
     * Sends the MD5 hash as "pwd", never the typed password; the same hash is later stored on the
     * user.
     */
    private final void doLogin(String account, String password) {
        showLoadingTip("正在登录...");
        String md5 = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", md5);
        // RxLife.toMain delivers both callbacks on the main thread and ties the request to this
        // activity's lifecycle; each callback dismisses the loading tip.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                apiModel -> LoginActivity.onLoginResult(this, md5, apiModel),
                throwable -> LoginActivity.handleLoginError(this, throwable));
    }

    /**
     * The password parameter is the MD5 hash from doLogin. Code 200 means success. Any other code
     * shows the server's msg, or a generic network message when msg is null or empty.
     */
    private static final void onLoginResult(LoginActivity loginActivity, String password, ApiModel apiModel) {
        Intrinsics.checkNotNullParameter(loginActivity, "this$0");
        loginActivity.dismissTipDialog();
        if (apiModel.getCode() == 200) {
            Toast.makeText(loginActivity, "登录成功", Toast.LENGTH_LONG).show();
            User obj = apiModel.getObj();
            obj.setPassword(password);
            UserManager.getInstance().saveUser(obj);
            // Posted only after saveUser returns, so subscribers are notified after the new user
            // has been stored.
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            // An isVip value of 0 means not VIP; any other value skips the VIP screen.
            if (loginActivity.buyIntent && obj.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(loginActivity, VipActivity.class, new Pair[0]);
            }
            // RESULT_OK makes the launcher's callback finish the calling activity as well.
            loginActivity.setResult(RESULT_OK);
            loginActivity.finish();
        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
            loginActivity.showErrorTip((LinearLayout) loginActivity.findViewCached(ViewIds.agreementLayout), "网络异常，请重试！");
        } else {
            loginActivity.showErrorTip((LinearLayout) loginActivity.findViewCached(ViewIds.agreementLayout), apiModel.getMsg());
        }
    }

    /**
     * Every request or parse failure gets the same message; the throwable is not inspected.
     */
    private static final void handleLoginError(LoginActivity loginActivity, Throwable error) {
        Intrinsics.checkNotNullParameter(loginActivity, "this$0");
        loginActivity.dismissTipDialog();
        loginActivity.showErrorTip((LinearLayout) loginActivity.findViewCached(ViewIds.agreementLayout), "登录失败");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Returns the cached view if there is one; otherwise it calls findViewById. A null result is
     * returned without being cached, so later calls look it up again.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View found = findViewById(id);
            if (found == null) {
                return null;
            }
            map.put(id, found);
            view = found;
        }
        return view;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(view -> LoginActivity.onBackClicked(this, view));
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        // Defaults to false when the extra is absent.
        this.buyIntent = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Compares the clicked view with each cached view in turn; the first match wins, and clicks on
     * unmatched views do nothing.
     */
    public final void onItemBtnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle))) {
            QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle);
            // Flips the toggle. When it is selected, the password is shown as plain text;
            // otherwise it is masked. The cursor is then moved to the end, because changing the
            // transformation method would otherwise move it.
            qMUIAlphaImageButton.setSelected(!((QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)).isSelected());
            if (((QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)).isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findViewCached(ViewIds.passwordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findViewCached(ViewIds.passwordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findViewCached(ViewIds.passwordEdit)).setSelection(((EditText) findViewCached(ViewIds.passwordEdit)).length());
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) findViewCached(ViewIds.loginButton))) {
            validateAndLogin();
        } else if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(ViewIds.agreementLayout))) {
            ImageView imageView = (ImageView) findViewCached(ViewIds.agreementCheck);
            imageView.setSelected(!((ImageView) findViewCached(ViewIds.agreementCheck)).isSelected());
            // The icon follows the new selected state, and that state is the flag validateAndLogin
            // reads before logging in.
            imageView.setImageResource(((ImageView) findViewCached(ViewIds.agreementCheck)).isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(ViewIds.privacyPolicyText))) {
            // The argument 0 is passed from the privacy policy text and 1 from the user agreement
            // text.
            PrivacyActivity.start(this,0);
        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(ViewIds.userAgreementText))) {
            PrivacyActivity.start(this,1);
        }
    }
}
