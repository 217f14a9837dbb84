/*
 * Tests the VIP purchase screen against the local backend. Alipay answers are set through PayTask
 * and WeChat answers through WXEntryActivity, and each hook is reset in a finally block so no
 * later test sees it. register signs up a new account through the registration screen, and open
 * starts the VIP screen and waits for its prices. The backend's hit counts and last forms show
 * which calls the screen made. The tests cover plan choice, paid and unpaid answers, retries when
 * updateVip fails, and the retry dialog when prices fail to load or there are not exactly three
 * plans.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.account.UserManager;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /**
     * Kept to count hits, read sent forms and make paths fail.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void aChosenPlanPaidWithAlipayOpensVip() {
        register();
        VipActivity vip = open();
        TextView buy = vip.findViewById(R.id.tv_open_vip);
        // The default plan costs 48 and the year card 38.
        assertEquals("¥48  开通VIP", buy.getText().toString());
        vip.findViewById(R.id.card_year).performClick();
        assertEquals("¥38  开通VIP", buy.getText().toString());

        vip.findViewById(R.id.iv_ali_pay).performClick();
        // With no test status set, the Alipay answer is a cancel and the user stays without VIP.
        buy.performClick();
        awaitToast("支付取消");
        assertFalse(UserManager.getInstance().isVip());

        // With status "9000" the next answer counts as paid: the screen finishes, the user is VIP
        // and the year plan is sent as vipType "1".
        PayTask.setTestResultStatus("9000");
        try {
            buy.performClick();
            AppRun.idleUntil(vip::isFinishing, 10000);
        } finally {
            PayTask.setTestResultStatus(null);
        }
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("1", backend.lastForm("api/updateVip").get("vipType"));
    }

    @Test
    public void wechatPayOpensVipOnlyWhenWechatAnswersPaid() {
        AppRun.installWechat();
        register();
        VipActivity vip = open();
        TextView buy = vip.findViewById(R.id.tv_open_vip);
        // Counted first to show each click places exactly one unified order.
        int orders = backend.hits("api/wechatUnifiedOrder");
        buy.performClick();
        AppRun.answerInWechat();
        awaitToast("支付取消");
        assertEquals(orders + 1, backend.hits("api/wechatUnifiedOrder"));
        assertFalse(UserManager.getInstance().isVip());

        // With paid set, the next WeChat reply is paid, so the screen finishes with the success
        // toast.
        WXEntryActivity.setTestPaid(true);
        try {
            buy.performClick();
            AppRun.answerInWechat();
            AppRun.idleUntil(vip::isFinishing, 10000);
        } finally {
            WXEntryActivity.setTestPaid(false);
        }
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isVip());
    }

    @Test
    public void unpaidAnswersLeaveTheUserWithoutVip() {
        register();
        VipActivity vip = open();
        // Without WeChat installed, the default method reports it missing; "4000" then gives the
        // failure toast and leaves the screen open.
        vip.findViewById(R.id.tv_open_vip).performClick();
        awaitToast("未安装微信");

        vip.findViewById(R.id.iv_ali_pay).performClick();
        PayTask.setTestResultStatus("4000");
        try {
            vip.findViewById(R.id.tv_open_vip).performClick();
            awaitToast("支付失败");
        } finally {
            PayTask.setTestResultStatus(null);
        }
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void aPaidOrderTheServerRefusesIsRetriedThenStoredAsFailedOpen() {
        register();
        VipActivity vip = open();
        vip.findViewById(R.id.card_month).performClick();
        vip.findViewById(R.id.iv_ali_pay).performClick();
        int before = backend.hits("api/updateVip");
        // updateVip answers 500 every time: 4 hits means the first try plus three retries, after
        // which the user is still stored as VIP, marked as a failed open, with the month plan's
        // vipType "2".
        backend.failPath("api/updateVip", 500);
        PayTask.setTestResultStatus("9000");
        try {
            vip.findViewById(R.id.tv_open_vip).performClick();
            AppRun.idleUntil(vip::isFinishing, 20000);
        } finally {
            PayTask.setTestResultStatus(null);
            // 0 turns the failure off again.
            backend.failPath("api/updateVip", 0);
        }
        assertEquals(4, backend.hits("api/updateVip") - before);
        assertTrue(UserManager.getInstance().isVip());
        assertTrue(UserManager.getInstance().getUser().isOpenVipFaild());
        assertEquals("2", UserManager.getInstance().getUser().getVipType());

        // A second screen refuses to sell to a user who is already VIP.
        VipActivity again = open();
        again.findViewById(R.id.tv_open_vip).performClick();
        assertEquals("您已经是会员了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anythingButThreePlansShowsTheRetryDialog() throws Exception {
        // A failed price query brings the load-failure dialog; once the query works again, retry
        // fills in the prices.
        backend.failPath("api/queryVipPriceByKey", 500);
        VipActivity vip = start();
        AppRun.idleUntil(() -> has(AppRun.latestDialog(), "会员数据加载失败"), 10000);
        backend.failPath("api/queryVipPriceByKey", 0);
        click(AppRun.latestDialog(), "重试");
        TextView buy = vip.findViewById(R.id.tv_open_vip);
        AppRun.idleUntil(() -> buy.getText().toString().contains("¥48"), 10000);

        // A server that lists two plans
        File data = new File(Files.createTempDirectory("backend").toFile(), BackendServer.DATA_FILE);
        // A copy of the stub data with its third price removed, served by a second backend started
        // on port 0.
        JsonObject json = JsonParser.parseString(Files.readString(new File("stubs/backend", BackendServer.DATA_FILE).toPath())).getAsJsonObject();
        json.getAsJsonArray("prices").remove(2);
        Files.writeString(data.toPath(), json.toString(), StandardCharsets.UTF_8);
        BackendServer twoPlans = BackendServer.start(0, data);
        // The HTTP client points at that server and is reset to the app's base URL in finally.
        RxHttp.setDomain(twoPlans.getBaseUrl());
        try {
            VipActivity short1 = start();
            AppRun.idleUntil(() -> has(AppRun.latestDialog(), "会员数据加载失败"), 10000);
            // With two plans the button keeps its plain text, the failure dialog shows, and exit
            // finishes the screen.
            assertEquals("开通VIP", ((TextView) short1.findViewById(R.id.tv_open_vip)).getText().toString());
            click(AppRun.latestDialog(), "退出");
            assertTrue(short1.isFinishing());
        } finally {
            twoPlans.stop();
            RxHttp.setDomain(App.getApiBaseUrl());
        }
    }

    private static void register() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.account_edit)).setText("vip" + System.nanoTime());
        ((EditText) register.findViewById(R.id.password_edit)).setText("secret123");
        ((EditText) register.findViewById(R.id.confirm_password_edit)).setText("secret123");
        // The agreement box is ticked before register is pressed; the screen finishing marks a
        // completed sign-up.
        register.findViewById(R.id.agreement_layout).performClick();
        register.findViewById(R.id.register_button).performClick();
        AppRun.idleUntil(register::isFinishing, 10000);
    }

    private static VipActivity start() {
        return Robolectric.buildActivity(VipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)).setup().get();
    }

    /** The VIP screen once its prices are shown. */
    private static VipActivity open() {
        VipActivity vip = start();
        TextView buy = vip.findViewById(R.id.tv_open_vip);
        // The button starts with the currency sign only once prices are loaded.
        AppRun.idleUntil(() -> buy.getText().toString().startsWith("¥"), 10000);
        return vip;
    }

    private static void awaitToast(String text) {
        AppRun.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static ArrayList<View> find(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Searches the whole dialog window by visible text.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private static boolean has(Dialog dialog, String text) {
        // A missing or closed dialog counts as lacking the text, so idleUntil can poll before any
        // dialog exists.
        return dialog != null && dialog.isShowing() && !find(dialog, text).isEmpty();
    }

    private static void click(Dialog dialog, String text) {
        find(dialog, text).get(0).performClick();
    }
}
