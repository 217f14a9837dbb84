/*
 * Shows a change-password screen on which only the submit button starts the work. Local checks run
 * on the three password fields, and only when all of them pass are both passwords hashed and
 * posted as a form. The response comes back on the main thread, bound to the activity's lifecycle.
 * On success the returned user is saved with the new hash and the screen closes; otherwise an
 * error tip is shown. Views are looked up once and then reused from viewCache.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.account.Md5Util;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.ApiModel;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {

    /**
     * Maps view ids to the views found so far. getCachedView fills it lazily, and ids that
     * findViewById cannot resolve are not stored, so they are looked up again on the next call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    public View getCachedView(int actId) {
        View actedView;
        if ((actedView = viewCache.get(actId)) == null) {
            if ((actedView = this.findViewById(actId)) != null) {
                viewCache.put(actId, actedView);
            }
        }
        return actedView;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("修改密码");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar))
                .addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(view -> {
                    ChangePasswordActivity.this.finish();
                });
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
    }


    /**
     * Only a click on the submit button starts validation, and clicks from any other view passed
     * here are ignored; Intrinsics.areEqual compares with equals and accepts nulls.
     */
    public final void onItemBtnClick(View v) {
        if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) getCachedView(ViewIds.submitButton))) {
            validateAndSubmit();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one tip: old password
     * empty, new password empty, new password shorter than 6 characters, then a confirmation
     * mismatch. For example, a 5-character new password fails the length check before the confirm
     * field is even read.
     */
    private void validateAndSubmit() {
        String oldPassword = ((EditText) getCachedView(ViewIds.oldPasswordEdit)).getText().toString();
        if (oldPassword.length() == 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) getCachedView(ViewIds.topBar);
            showErrorTip(topBar, "请输入旧密码");
        } else {
            String newPassword = ((EditText) getCachedView(ViewIds.newPasswordEdit)).getText().toString();
            QMUITopBarLayout topBar;
            if (newPassword.length() == 0) {
                topBar = (QMUITopBarLayout) getCachedView(ViewIds.topBar);
                showErrorTip(topBar, "请输入新密码");
            } else if (newPassword.length() < 6) {
                topBar = (QMUITopBarLayout) getCachedView(ViewIds.topBar);
                showErrorTip(topBar, "新密码的长度不能少于6个字符");
            } else {
                String confirmPassword = ((EditText) getCachedView(ViewIds.confirmPasswordEdit)).getText().toString();
                // The comparison is exact with no trimming, so a trailing space in either field
                // counts as a mismatch.
                if (!Intrinsics.areEqual(confirmPassword, newPassword)) {
                    topBar = (QMUITopBarLayout) getCachedView(ViewIds.topBar);
                    showErrorTip(topBar, "密码不一致");
                } else {
                    this.update(oldPassword, newPassword);
                }
            }
        }
    }


    /**
     * Runs on the main thread. A code of 200 means success, and the returned user then gets the
     * new password hash before it is saved, replacing whatever password value came back. Any other
     * code shows the returned message, or a generic network tip when that message is null or
     * empty.
     */
    private static void onUpdateSuccess(ChangePasswordActivity activity, String newPasswordMd5, ApiModel data) {
        activity.dismissTipDialog();
        QMUITopBarLayout topBar;
        if (data.getCode() == 200) {
            Toast.makeText(activity, "密码修改成功", Toast.LENGTH_LONG).show();
            User user = data.getObj();
            user.setPassword(newPasswordMd5);
            UserManager.getInstance().saveUser(user);
            activity.finish();
        } else {
            if (TextUtils.isEmpty(data.getMsg())) {
                topBar = (QMUITopBarLayout) activity.getCachedView(ViewIds.topBar);
                activity.showErrorTip(topBar, "网络异常，请重试！");
            } else {
                topBar = (QMUITopBarLayout) activity.getCachedView(ViewIds.topBar);
                activity.showErrorTip(topBar, data.getMsg());
            }
        }
    }

    /**
     * Any thrown error, whether from the network or from parsing, ends the loading dialog and
     * shows the same fixed failure tip; the throwable's details are not shown.
     */
    private static void onUpdateError(ChangePasswordActivity activity, Throwable it) {
        activity.dismissTipDialog();
        QMUITopBarLayout topBar = (QMUITopBarLayout) activity.getCachedView(ViewIds.topBar);
        String msg = "密码修改失败";
        activity.showErrorTip(topBar, msg);
    }


    /**
     * Both passwords are hashed with Md5Util before sending, so only the hashes go into the form
     * fields oldPsw and newPsw, and the username comes from the user currently held by
     * UserManager.
     */
    private void update(String oldPassWord, String newPassword) {
        showLoadingTip("请稍后...");
        String oldPass = Md5Util.md5(oldPassWord);
        String newPass = Md5Util.md5(newPassword);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", UserManager.getInstance().getUser().getUsername());
        request.add("oldPsw", oldPass);
        request.add("newPsw", newPass);
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity, so the callbacks stop once the activity is destroyed.
        ObservableLife<ApiModel> lifecycle = request.asClass(ApiModel.class).to(RxLife.toMain(this));

        lifecycle.subscribe(
                (data) -> {
                    // newPass is passed along so that the saved user matches the password the
                    // request just changed.
                    ChangePasswordActivity.onUpdateSuccess(this, newPass, data);
                },
                (it) -> {
                    ChangePasswordActivity.onUpdateError(this, it);
                });
    }

}
