/*
 * Robolectric tests of the Mine screen and the account, feedback and policy screens it leads to,
 * run against the shared backend from AppRun. Helpers fill EditTexts, click, and wait for a toast,
 * returning its text, so each validation rule is one assertion on the toast. Account names end in
 * System.nanoTime() so they stay unique on the shared server. UserManager's login state carries
 * from step to step: register leaves the user logged in, and loggedOut logs out again. failing
 * makes one path answer errors only for the length of one step.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.account.Md5Util;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.ads.AdConfig;
import com.obreto.zhuanhuan.loginAndVip.ui.*;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Mine (MainActivity's settings) and every screen it leads to: feedback, about, the policy pages,
 * register, login, the user page and password change, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * Shared by all tests, so hit counts are always read as before and after values around the
     * step under test.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.backend();
    }

    /** Runs step while path answers HTTP 500. */
    private static void failing(String path, Runnable step) {
        backend.failPath(path, 500);
        try {
            step.run();
        } finally {
            // Runs in finally, so the path works again for later tests even if the step's
            // assertion fails.
            backend.failPath(path, 0);
        }
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Works for any TextView, including EditText and the labels on the user and about pages.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String tap(Activity a, int id) {
        // Clearing earlier toasts first keeps a toast from a previous step from being read as this
        // click's answer.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String form(RegisterActivity r, String account, String password, String confirm) {
        fill(r, R.id.account_edit, account);
        fill(r, R.id.password_edit, password);
        fill(r, R.id.confirm_password_edit, confirm);
        // Returns the toast from the register button, so the check that fails first shows in its
        // text.
        return tap(r, R.id.register_button);
    }

    /** Registers with password secret123; the user stays logged in. */
    private static String register(String name) {
        // Ticks the agreement before submitting, because without it the form is refused before any
        // request.
        RegisterActivity r = start(RegisterActivity.class);
        r.findViewById(R.id.agreement_layout).performClick();
        assertEquals("注册成功", form(r, name, "secret123", "secret123"));
        assertTrue(r.isFinishing());
        return name;
    }

    private static String loggedOut() {
        // Yields an account that exists on the server while no user is logged in.
        String name = register("login" + System.nanoTime());
        UserManager.getInstance().logout();
        return name;
    }

    private static String pw(ChangePasswordActivity p, String old, String fresh, String confirm) {
        fill(p, R.id.old_password_edit, old);
        fill(p, R.id.new_password_edit, fresh);
        fill(p, R.id.confirm_password_edit, confirm);
        return tap(p, R.id.submit_button);
    }

    /** Mine as MainActivity's settings icon opens it. */
    private static MineActivity open() {
        // Reaches Mine through MainActivity's settings icon, the same way a user does.
        AdConfig.adFree = true;
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.top_bar_left_image).performClick();
        return AppRun.launch(AppRun.nextStarted());
    }

    private static Intent row(MineActivity mine, int position) {
        RecyclerView rows = mine.findViewById(R.id.recycler_view);
        // Scrolling and idling the main looper lay out the row; findViewHolderForAdapterPosition
        // returns null for a row that has no view yet.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppRun.nextStarted();
    }

    private static String send(FeedbackActivity feedback, String content) {
        fill(feedback, R.id.edit_content, content);
        return tap(feedback, R.id.btn_submit);
    }

    private static PrivacyActivity page(int type) {
        // PrivacyActivity.start is called with the application context; the recorded intent is
        // then launched for real.
        PrivacyActivity.start(RuntimeEnvironment.getApplication(), type);
        return AppRun.launch(AppRun.nextStarted());
    }

    private static ShadowWebView web(PrivacyActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view));
    }

    /**
     * Rows and the VIP icon depend on login state: a guest is sent to register, and the VIP icon
     * carries isBuy true; once logged in, row 0 opens UserActivity and the icon opens VipActivity.
     */
    @Test
    public void aGuestRegistersFromTheNameLineAndTheRowsFollowTheLogin() {
        UserManager.getInstance().logout();
        MineActivity mine = open();
        assertEquals("登录/注册", text(mine, R.id.user_name));
        assertEquals(RegisterActivity.class.getName(), row(mine, 0).getComponent().getClassName());
        mine.findViewById(R.id.vip_icon).performClick();
        assertTrue(AppRun.nextStarted().getBooleanExtra("isBuy", false));

        mine.findViewById(R.id.user_name).performClick();
        RegisterActivity register = AppRun.launch(AppRun.nextStarted());
        String account = "mine" + System.nanoTime();
        register.findViewById(R.id.agreement_layout).performClick();
        assertEquals("注册成功", form(register, account, "secret123", "secret123"));
        assertTrue(register.isFinishing());

        // The server receives the MD5 of the password, never the plain text.
        assertEquals(Md5Util.md5("secret123"), backend.lastForm("api/doRegister").get("pwd"));
        // The Mine screen that was already open shows the new account without being rebuilt.
        assertEquals(account, text(mine, R.id.user_name));
        assertEquals(UserActivity.class.getName(), row(mine, 0).getComponent().getClassName());
        mine.findViewById(R.id.vip_icon).performClick();
        assertEquals(VipActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /**
     * Rows 1 to 4 are feedback, about, the privacy policy (type 0) and the user agreement (type
     * 1).
     */
    @Test
    public void theRowsOpenFeedbackAboutAndThePolicyPages() {
        MineActivity mine = open();
        FeedbackActivity feedback = AppRun.launch(row(mine, 1));
        assertEquals("提交成功", send(feedback, "希望支持更多格式"));
        assertTrue(feedback.isFinishing());
        List<Map<String, String>> kept = backend.feedbacks();
        // Feedbacks from other tests are kept too, so the newest entry is the one checked.
        assertEquals("希望支持更多格式", kept.get(kept.size() - 1).get("content"));

        AboutUsActivity about = AppRun.launch(row(mine, 2));
        assertEquals("音视格式转换", text(about, R.id.text_app_name));
        assertEquals("版本号：1.0", text(about, R.id.text_version));
        assertEquals("本应用开发者", text(about, R.id.text_company));

        assertEquals(0, row(mine, 3).getIntExtra("type", -1));
        assertEquals(1, row(mine, 4).getIntExtra("type", -1));
    }

    /**
     * Whitespace-only content is refused before any request, as the unchanged hit count shows; a
     * failed request shows a network toast and leaves the screen open.
     */
    @Test
    public void emptyFeedbackIsRefusedAndAFailedRequestKeepsTheScreen() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        int hits = backend.hits("api/feedback");
        assertEquals("请输入反馈内容", send(feedback, "  "));
        assertEquals(hits, backend.hits("api/feedback"));
        failing("api/feedback", () -> assertEquals("提交失败，请检查网络", send(feedback, "建议")));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void thePrivacyPolicyShowsTheServersText() {
        PrivacyActivity page = page(0);
        // Type 0 asks the server for the policy and loads the returned HTML through
        // loadDataWithBaseURL; the test polls until that call happens.
        AppRun.idleUntil(() -> web(page).getLastLoadDataWithBaseURL() != null, 10000);
        // The request sends the package name in the umengid field.
        assertEquals("com.obreto.zhuanhuan", backend.lastForm("api/getPolicy").get("umengid"));
        String html = web(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h3>隐私政策</h3><p>本应用只在本机处理"));
        // The latest dialog, shown while the policy loads, is closed once the text arrives.
        assertFalse(AppRun.latestDialog().isShowing());
    }

    /**
     * When the policy request fails, the bundled asset is loaded instead; types 1 and 2 always
     * load their assets and make no request, as the unchanged hit count shows.
     */
    @Test
    public void aFailedPolicyRequestAndTheOtherPagesLoadTheBundledFiles() {
        failing("api/getPolicy", () -> {
            PrivacyActivity page = page(0);
            AppRun.idleUntil(() -> web(page).getLastLoadedUrl() != null, 10000);
            assertEquals("file:///android_asset/privacy_policy.html", web(page).getLastLoadedUrl());
        });
        int hits = backend.hits("api/getPolicy");
        PrivacyActivity agreement = page(1);
        assertEquals("file:///android_asset/user_agreement.html", web(agreement).getLastLoadedUrl());
        PrivacyActivity notes = page(2);
        assertEquals("file:///android_asset/vip.html", web(notes).getLastLoadedUrl());
        assertEquals(hits, backend.hits("api/getPolicy"));
    }

    /**
     * Local checks run in a fixed order (empty account, account under 6 characters, empty
     * password, password under 6, mismatch, agreement), and none of them reaches the server; after
     * that come the server's duplicate answer and the network-failure toast.
     */
    @Test
    public void theRegisterFormIsRefusedInOrderAndServerRefusalsAreShown() {
        String name = register("reg" + System.nanoTime());
        RegisterActivity r = start(RegisterActivity.class);
        int hits = backend.hits("api/doRegister");
        assertEquals("请输入账号", form(r, "", "", ""));
        assertEquals("账号的长度不能少于6个字符", form(r, "abcde", "", ""));
        assertEquals("请输入密码", form(r, name, "", ""));
        assertEquals("密码的长度不能少于6个字符", form(r, name, "12345", "12345"));
        assertEquals("密码不一致", form(r, name, "123456", "123457"));
        assertEquals("请阅读并勾选用户协议", form(r, name, "123456", "123456"));
        assertEquals(hits, backend.hits("api/doRegister"));
        r.findViewById(R.id.agreement_layout).performClick();
        assertEquals("账号已存在", form(r, name, "123456", "123456"));
        failing("api/doRegister", () -> assertEquals("网络异常，请重试！", form(r, name + "x", "123456", "123456")));
        assertFalse(r.isFinishing());
    }

    /**
     * The WeChat button is refused without the agreement, and each link opens PrivacyActivity with
     * the type of the page it names.
     */
    @Test
    public void weChatLoginNeedsTheAgreementAndTheLinksOpenThePagesTheyName() {
        RegisterActivity r = start(RegisterActivity.class);
        assertEquals("请阅读并勾选用户协议", tap(r, R.id.wechat_login_button));
        r.findViewById(R.id.user_agreement_text).performClick();
        assertEquals(1, AppRun.nextStarted().getIntExtra("type", -1));
        r.findViewById(R.id.privacy_policy_text).performClick();
        assertEquals(0, AppRun.nextStarted().getIntExtra("type", -1));
    }

    /**
     * A WeChat login registers the account, login type "2", and logs it in; a second login calls
     * doRegister once more and then logs in with the same openid as the username.
     */
    @Test
    public void weChatLoginRegistersTheWechatAccountThenLogsItInAgain() {
        AppRun.installWechat();
        UserManager.getInstance().logout();
        assertEquals("登录成功", wechatLogin());
        assertEquals("2", UserManager.getInstance().getUser().getLoginType());
        assertEquals("微信用户小明", text(open(), R.id.user_name));
        String openid = UserManager.getInstance().getUser().getUsername();

        UserManager.getInstance().logout();
        int registers = backend.hits("api/doRegister");
        assertEquals("登录成功", wechatLogin());
        assertEquals(registers + 1, backend.hits("api/doRegister"));
        assertEquals(openid, backend.lastForm("api/dologin").get("username"));
        assertEquals(openid, UserManager.getInstance().getUser().getUsername());
    }

    /** WeChat login from the register screen, the agreement ticked; the toast it ends with. */
    private static String wechatLogin() {
        // Ticks the agreement, answers the WeChat request, and waits for the register screen to
        // finish rather than for a toast; it then returns the last toast.
        RegisterActivity r = start(RegisterActivity.class);
        r.findViewById(R.id.agreement_layout).performClick();
        ShadowToast.reset();
        r.findViewById(R.id.wechat_login_button).performClick();
        AppRun.answerInWechat();
        AppRun.idleUntil(r::isFinishing, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginLogsInAndClosesTheRegisterScreenToo() {
        String name = loggedOut();
        RegisterActivity r = start(RegisterActivity.class);
        r.findViewById(R.id.top_bar_right_text).performClick();
        Intent intent = shadowOf(r).getNextStartedActivityForResult().intent;
        LoginActivity login = AppRun.launch(intent);
        fill(login, R.id.account_edit, name);
        fill(login, R.id.password_edit, "secret123");
        login.findViewById(R.id.agreement_layout).performClick();
        assertEquals("登录成功", tap(login, R.id.login_button));
        assertEquals(name, UserManager.getInstance().getUser().getUsername());
        shadowOf(r).receiveResult(intent, shadowOf(login).getResultCode(), null);
        assertTrue(r.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndTheAgreementAndShowsServerAnswers() {
        String name = loggedOut();
        LoginActivity login = start(LoginActivity.class);
        assertEquals("请输入账号", tap(login, R.id.login_button));
        fill(login, R.id.account_edit, name);
        assertEquals("请输入密码", tap(login, R.id.login_button));
        fill(login, R.id.password_edit, "wrong123");
        assertEquals("请阅读并勾选用户协议", tap(login, R.id.login_button));
        login.findViewById(R.id.agreement_layout).performClick();
        assertEquals("密码错误", tap(login, R.id.login_button));
        failing("api/dologin", () -> {
            fill(login, R.id.password_edit, "secret123");
            assertEquals("登录失败", tap(login, R.id.login_button));
        });
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /**
     * A fresh account shows as a plain non-VIP user; open VIP is started for a result, and logging
     * out finishes the page.
     */
    @Test
    public void theUserPageShowsTheAccountOpensPasswordChangeAndLogsOut() {
        String name = register("user" + System.nanoTime());
        UserActivity user = start(UserActivity.class);
        assertEquals(name, text(user, R.id.name_text));
        assertEquals(name, text(user, R.id.account_text));
        assertEquals("未开通会员", text(user, R.id.vip_status_text));
        assertEquals("普通用户", text(user, R.id.vip_type_text));
        user.findViewById(R.id.change_password_layout).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        user.findViewById(R.id.open_vip_text).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(user).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("退出登录成功", tap(user, R.id.logout_text));
        assertTrue(user.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void aVipSeesTheirPlan() {
        // Logs in an account holding a permanent plan, which the page shows with an unlimited day
        // count.
        AppRun.registerAndBuyVip("uvip" + System.nanoTime());
        UserActivity user = start(UserActivity.class);
        assertEquals("已开通会员", text(user, R.id.vip_status_text));
        assertEquals("永久会员", text(user, R.id.vip_type_text));
        assertEquals("长期", text(user, R.id.vip_day_text));
    }

    private static void deleteDialog(UserActivity user, String action) {
        user.findViewById(R.id.delete_account_text).performClick();
        Dialog dialog = AppRun.latestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The message text also contains the action word, so several views match.
        dialog.getWindow().getDecorView().findViewsWithText(found, action, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick(); // the button, after the message
        assertFalse(dialog.isShowing());
    }

    /**
     * Cancelling sends nothing; a failed request keeps the user logged in; only a successful
     * request logs out, finishes the page, and removes the account on the server.
     */
    @Test
    public void deletingTheAccountNeedsTheConfirmAndTheServer() throws Exception {
        String name = register("udel" + System.nanoTime());
        UserActivity user = start(UserActivity.class);
        int hits = backend.hits("api/delAccount");
        deleteDialog(user, "取消");
        assertEquals(hits, backend.hits("api/delAccount"));
        failing("api/delAccount", () -> {
            deleteDialog(user, "注销");
            AppRun.idleUntil(() -> "注销失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        });
        assertTrue(UserManager.getInstance().isLoggedIn());
        deleteDialog(user, "注销");
        AppRun.idleUntil(user::isFinishing, 10000);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Queries dologin directly over HTTP, outside the app, to confirm the server no longer
        // knows the name.
        String answer = new String(new URL(backend.getBaseUrl() + "api/dologin?username=" + name).openStream().readAllBytes(), "UTF-8");
        assertTrue(answer, answer.contains("账号不存在"));
    }

    @Test
    public void theRightOldPasswordChangesItOnTheServer() {
        register("pwd" + System.nanoTime());
        UserActivity user = start(UserActivity.class);
        user.findViewById(R.id.change_password_layout).performClick();
        ChangePasswordActivity page = AppRun.launch(AppRun.nextStarted());
        assertEquals("密码修改成功", pw(page, "secret123", "newpass1", "newpass1"));
        assertTrue(page.isFinishing());
        // The stored user password is the MD5 of the new one.
        assertEquals(Md5Util.md5("newpass1"), UserManager.getInstance().getUser().getPassword());
        page = start(ChangePasswordActivity.class);
        assertEquals("密码修改成功", pw(page, "newpass1", "newpass2", "newpass2"));
    }

    @Test
    public void thePasswordFormIsRefusedInOrderAndServerRefusalsAreShown() {
        register("pwd" + System.nanoTime());
        ChangePasswordActivity page = start(ChangePasswordActivity.class);
        assertEquals("请输入旧密码", pw(page, "", "", ""));
        assertEquals("请输入新密码", pw(page, "secret123", "", ""));
        assertEquals("新密码的长度不能少于6个字符", pw(page, "secret123", "12345", "12345"));
        assertEquals("密码不一致", pw(page, "secret123", "123456", "123457"));
        assertEquals("原密码错误", pw(page, "wrong123", "123456", "123456"));
        failing("api/updatePsw", () -> assertEquals("密码修改失败", pw(page, "secret123", "123456", "123456")));
        assertFalse(page.isFinishing());
    }
}
