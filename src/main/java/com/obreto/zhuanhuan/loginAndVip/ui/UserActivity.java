/*
 * Shows the signed-in user's profile and VIP status and handles the actions on that screen:
 * changing the password, buying VIP, logging out and deleting the account. init sets up the top
 * bar, then fills both sections from UserManager's current user. The VIP section is redrawn again
 * when the payment screen returns RESULT_OK. Logout and a successful deletion both clear the
 * session through UserManager, post a UserEvent on the default EventBus and close the screen.
 * Views are reached through findCachedView, which remembers findViewById results in viewCache.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.account.VipTypeUtil;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.AdConfigModel;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.obreto.zhuanhuan.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 个人中心
 */
public final class UserActivity extends BaseActivity {

    /**
     * Maps view ids to views already found. Only non-null lookups are stored, so an id missing
     * from the layout is searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    /**
     * Returns the cached view for the id, or looks it up once and caches it. Returns null if the
     * layout has no such id.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = viewCache;
        View value = map.get(id);
        if (value == null) {
            View view = findViewById(id);
            // A missing view is returned as null without being cached.
            if (view == null) return null;
            value = view;
            map.put(id, value);
        }
        return value;
    }

    /**
     * Picks the action by comparing the clicked view with four cached views. If a lookup returns
     * null, equals is false and the next branch is tried. A view matching none of them does
     * nothing.
     */
    public final void btnClick(View view) {
        if (view.equals(findCachedView(ViewIds.changePasswordLayout))) {
            // Opens the password screen with no extras, as the empty Pair array shows.
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);

        } else if (view.equals(findCachedView(ViewIds.openVipText))) {
            // The result launcher is registered on the registry inside the click handler (the
            // screen is past STARTED, where registerForActivityResult refuses); the VIP section is
            // refreshed only when the payment screen returns RESULT_OK.
            getActivityResultRegistry().register("vip", new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    updateVipStatus();
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (view.equals(findCachedView(ViewIds.logoutText))) {
            // The session is cleared before the UserEvent is posted. The screen closes last, after
            // the toast.
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (view.equals((TextView) findCachedView(ViewIds.deleteAccountText))) {
            showCancelAccountDialog();
        }
    }


    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        // Both updates dereference UserManager's current user, so this screen needs a logged-in
        // user before init runs.
        updateUserInfo();
        updateVipStatus();
    }

    /**
     * Only the second action leads to deletion. Either button dismisses the dialog first.
     */
    private void showCancelAccountDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(context);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", (dialog, index) -> {
            dialog.dismiss();
        });
        builder.addAction("注销", (dialog, index) -> {
            dialog.dismiss();
            deleteAccount();
        });
        builder.show();
    }

    private void deleteAccount() {
        // The loading tip is dismissed on both the success path and the error path, so it cannot
        // stay on screen after the request ends.
        showLoadingTip("");
        // Sends a form POST with the current user's username and password and a fixed appid.
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        request.add("username", UserManager.getInstance().getUser().getUsername());
        request.add("appid", "YOUR_APP_ID");
        request.add("password", UserManager.getInstance().getUser().getPassword());
        // The reply is parsed as AdConfigModel. RxLife.toMain delivers the result on the main
        // thread, bound to this screen's lifecycle.
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(model -> {
                    dismissTipDialog();
                            // Only code 200 counts as success. Any other code shows the same
                            // failure toast as a network error.
                            if (model.getCode() == 200) {
                        UserManager.getInstance().logout();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                        Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    dismissTipDialog();
                    Toast.makeText(this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                });
    }


    private void updateUserInfo() {
        User user = UserManager.getInstance().getUser();
        // When loginType is "1", both text fields show the username and the password-change row is
        // shown. Any other value, including null, shows the nickname and hides that row.
        if ("1".equals(user.getLoginType())) {
            ((TextView) findCachedView(ViewIds.nameText)).setText(user.getUsername());
            ((TextView) findCachedView(ViewIds.accountText)).setText(user.getUsername());
            ((RelativeLayout) findCachedView(ViewIds.changePasswordLayout)).setVisibility(View.VISIBLE);

        } else {
            ((TextView) findCachedView(ViewIds.nameText)).setText(user.getNickName());
            ((TextView) findCachedView(ViewIds.accountText)).setText(user.getNickName());
            ((RelativeLayout) findCachedView(ViewIds.changePasswordLayout)).setVisibility(View.GONE);
        }
    }


    private void updateVipStatus() {
        User user = UserManager.getInstance().getUser();
        if (UserManager.getInstance().isVip()) {
            ((TextView) findCachedView(ViewIds.openVipText)).setVisibility(View.GONE);
            ((TextView) findCachedView(ViewIds.vipStatusText)).setText("已开通会员");
            ((TextView) findCachedView(ViewIds.vipTypeText)).setText(VipTypeUtil.vipTypeName(user.getVipType()));
            // For vipType "0" the day text is set to fixed text and vipDayLayout's visibility is
            // left unchanged.
            if ("0".equals(user.getVipType())) {
                ((TextView) findCachedView(ViewIds.vipDayText)).setText("长期");
            } else {

                // isEmpty treats both null and "" as no value, and either hides the whole day row.
                if (TextUtils.isEmpty(user.getVipDay())) {
                    ((RelativeLayout) findCachedView(ViewIds.vipDayLayout)).setVisibility(View.GONE);

                } else {
                    ((RelativeLayout) findCachedView(ViewIds.vipDayLayout)).setVisibility(View.VISIBLE);
                    ((TextView) findCachedView(ViewIds.vipDayText)).setText(user.getVipDay());
                }
            }


        } else {
            ((TextView) findCachedView(ViewIds.openVipText)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.vipStatusText)).setText("未开通会员");
            ((TextView) findCachedView(ViewIds.vipTypeText)).setText("普通用户");
            ((TextView) findCachedView(ViewIds.vipDayText)).setText("0");
        }

    }


}
