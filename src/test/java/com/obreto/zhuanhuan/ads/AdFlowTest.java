/*
 * Tests the ad gate around the speed screen, and the banner on the main screen, with a logged-out
 * user by default. Setup first unregisters every EventBus subscriber, so only the screen the test
 * opens can receive the ad-closed event. It also sets both ad clocks one interval back, so the
 * first gate of a test is due. continued checks whether the screen went on, by looking for the
 * save-path prefix. The tests cover the prompt with its watch-ad button, the save gate with only
 * buy and close, the banner and its dislike dialog, the VIP and ad-free paths, and the
 * personal-ads switch.
 */
package com.obreto.zhuanhuan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.activity.MainActivity;
import com.obreto.zhuanhuan.activity.YpspeedActivity;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.obreto.zhuanhuan.loginAndVip.ui.RegisterActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipPromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @Before
    public void adsOnLastShownLongAgo() throws Exception {
        // Also run before each test, so screens left by other test classes stop listening too.
        unsubscribeLeftScreens();
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        // 2 minutes; both clocks are set back one full interval, which the first test shows is
        // enough for the prompt to appear.
        AdBaseActivity.adIntervalMillis = 2 * 60 * 1000;
        AdBaseActivity.lastInterstitialTime = System.currentTimeMillis() - AdBaseActivity.adIntervalMillis;
        AdBaseActivity.lastBannerTime = AdBaseActivity.lastInterstitialTime;
        AdBaseActivity.pendingActivityName = null;
        // Logged out, so buying from the prompt leads to registration.
        UserManager.getInstance().logout();
    }

    /** Screens that tests leave created stay subscribed; only this test's screen may wait on an ad. */
    @After
    public void unsubscribeLeftScreens() throws Exception {
        // Reads EventBus's private subscriber map by reflection; the keys are copied first because
        // unregister changes the map during the loop.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object screen : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(screen);
        }
    }

    @Test
    public void watchingTheAdContinuesTheWaitingScreen() throws Exception {
        YpspeedActivity speed = speedScreen();
        // Logged out and due: the interstitial gate shows the VIP prompt with its watch-ad button
        // visible.
        speed.showInterstitialAd();
        Dialog prompt = AppRun.latestDialog();
        assertTrue(prompt instanceof VipPromptDialog);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.showAd).getVisibility());
        prompt.findViewById(R.id.showAd).performClick();
        assertFalse(prompt.isShowing());

        // The ad opens as a newer dialog, and the screen waits while it shows, going on only once
        // it has closed.
        AppRun.idleUntil(() -> AppRun.latestDialog() != prompt, 5000);
        Dialog ad = AppRun.latestDialog();
        assertTrue(ad.isShowing());
        assertFalse(continued(speed));
        AppRun.idleUntil(() -> continued(speed), 30000);
        assertFalse(ad.isShowing());

        // Inside the interval the screen goes straight on
        ((TextView) speed.findViewById(R.id.text_save_path)).setText("");
        // The label was cleared so continued reads false again; the ad just shown is inside the
        // 2-minute interval, so no prompt comes and the save goes on.
        speed.showInterstitialAd();
        assertFalse(AppRun.latestDialog() instanceof VipPromptDialog);
        AppRun.idleUntil(() -> continued(speed), 30000);
    }

    @Test
    public void theSaveGateOffersOnlyBuyAndClose() throws Exception {
        YpspeedActivity speed = speedScreen();
        View save = speed.findViewById(R.id.top_bar_right_text);
        save.performClick();
        Dialog prompt = AppRun.latestDialog();
        assertTrue(prompt instanceof VipPromptDialog);
        // The save gate hides the watch-ad button, leaving buy and close.
        assertEquals(View.GONE, prompt.findViewById(R.id.showAd).getVisibility());
        prompt.findViewById(R.id.close).performClick();
        assertFalse(prompt.isShowing());
        // After closing, 5 s of idling brings neither a save nor a started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(continued(speed));
        assertNull(AppRun.nextStarted());

        // Buying while logged out opens registration; after an empty User is saved, the same
        // button opens the VIP screen.
        save.performClick();
        AppRun.latestDialog().findViewById(R.id.buy).performClick();
        assertEquals(RegisterActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        UserManager.getInstance().saveUser(new User());
        save.performClick();
        AppRun.latestDialog().findViewById(R.id.buy).performClick();
        assertEquals(VipActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aBannerLoadsOnceAnIntervalAndItsDislikeClearsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.banner_container);
        // The banner clock is one interval back, so the banner loads within 5 s.
        AppRun.idleUntil(() -> banner.getChildCount() > 0, 5000);

        ArrayList<View> close = new ArrayList<>();
        // The banner's close control is found by its text.
        banner.findViewsWithText(close, "×", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        Dialog dislike = AppRun.latestDialog();
        assertTrue(dislike instanceof DislikeDialog);
        ListView reasons = dislike.findViewById(R.id.lv_dislike_custom);
        // Four reasons; choosing the third closes the dialog and empties the banner.
        assertEquals(4, reasons.getAdapter().getCount());
        assertEquals("屏蔽此类广告", ((FilterWord) reasons.getAdapter().getItem(2)).getName());
        reasons.performItemClick(null, 2, 2);
        assertFalse(dislike.isShowing());
        assertEquals(0, banner.getChildCount());

        // A second main screen inside the interval shows no banner even after 1 s.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void adFreeUsersAndVipsSkipTheAd() throws Exception {
        // The loop drains the screens the purchase started, so the checks of nextStarted below see
        // only this test's starts.
        AppRun.registerAndBuyVip("adfree" + System.nanoTime());
        while (AppRun.nextStarted() != null) ; // screens the purchase opened
        AdConfig.adsEnabled = true;
        YpspeedActivity speed = speedScreen();
        // As a VIP, saving goes straight on with no prompt.
        speed.findViewById(R.id.top_bar_right_text).performClick();
        AppRun.idleUntil(() -> continued(speed), 30000);
        assertFalse(AppRun.latestDialog() instanceof VipPromptDialog);

        // Ad-free and VIP: the full-screen gate goes on, after the label is cleared so continued
        // starts false.
        AdConfig.adFree = true;
        ((TextView) speed.findViewById(R.id.text_save_path)).setText("");
        speed.showFullScreenAd();
        AppRun.idleUntil(() -> continued(speed), 30000);

        // Still ad-free but logged out, then a user without VIP: the full-screen gate still sends
        // to registration and then to the VIP screen.
        UserManager.getInstance().logout();
        speed.showFullScreenAd();
        assertEquals(RegisterActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        UserManager.getInstance().saveUser(new User());
        speed.showFullScreenAd();
        assertEquals(VipActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        ((TextView) speed.findViewById(R.id.text_save_path)).setText("");
        // With adFree still set and that user without VIP, the interstitial gate lets the screen
        // go on.
        speed.showInterstitialAd();
        AppRun.idleUntil(() -> continued(speed), 30000);
    }

    @Test
    public void thePersonalAdsSwitchIsStoredAndHandedToTheSdk() {
        // The switch is read back through isNoticeEnabled and reaches the SDK's config data as
        // "value" "0" or "1".
        AdSdkHelper.setPersonalAdsEnabled(false);
        assertFalse(AdSdkHelper.isNoticeEnabled());
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"value\":\"0\""));
        AdSdkHelper.setPersonalAdsEnabled(true);
        assertTrue(AdSdkHelper.isNoticeEnabled());
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"value\":\"1\""));
    }

    private static YpspeedActivity speedScreen() throws Exception {
        // A 1 s tone is enough here; only whether the save happens is checked.
        File tone = AppRun.tone(new File(Files.createTempDirectory("in").toFile(), "tone.mp3"), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YpspeedActivity.class).putExtra("model", AppRun.model(tone));
        return Robolectric.buildActivity(YpspeedActivity.class, intent).setup().get();
    }

    /** Whether the screen went on to its work (the audio was saved). */
    private static boolean continued(YpspeedActivity speed) {
        return ((TextView) speed.findViewById(R.id.text_save_path)).getText().toString().startsWith("保存地址：");
    }
}
