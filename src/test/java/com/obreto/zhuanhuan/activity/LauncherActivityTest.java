/*
 * Robolectric tests start LauncherActivity against the local backend from AppRun and check what
 * the config answer leaves behind. Each test either sets the config answer for the package name or
 * makes the config path fail, then checks the static AdConfig and AdBaseActivity fields and which
 * activity starts next. Those fields and the backend outlive a test, so firstRun resets the fields
 * before each test and restoreBackend clears any path failure after it.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdBaseActivity;
import com.obreto.zhuanhuan.ads.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static final String CONFIG = "api/queryConfigByKey";
    /**
     * One server serves every test in the class, so request counts and failures carry over unless
     * a test resets them.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.backend();
    }

    @Before
    public void firstRun() {
        // "1" as the app id makes the launcher fetch the full config under the package name.
        AdConfig.setAppId("1");
        AdConfig.adFree = false;
        // Zeroed so that the 60000 or 30000 asserted later can only have come from the launcher
        // run.
        AdBaseActivity.adIntervalMillis = 0;
    }

    @After
    public void restoreBackend() {
        // Code 0 clears the failure that the retry test sets with 500, so later tests reach a
        // working config path.
        backend.failPath(CONFIG, 0);
    }

    /**
     * The first test's asserts map the keys: appName becomes the app id, huawei the feed id,
     * xiaomi the full-screen id and oppo the banner id; an empty feedId is the case that makes the
     * app ad-free.
     */
    private static Map<String, String> config(String feedId) {
        Map<String, String> obj = new HashMap<>();
        obj.put("appName", "5000009");
        obj.put("huawei", feedId);
        obj.put("xiaomi", "full-9");
        obj.put("oppo", "banner-9");
        obj.put("status", "1");
        obj.put("official", "1.0");
        return obj;
    }

    private static Intent runLauncher() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits up to 20000 ms for the next started activity and returns its intent, which is
        // where the launcher ends up.
        return AppRun.awaitStarted(20000);
    }

    /**
     * With a feed id present, the launcher loads the splash ad into splash_container; only after
     * that ad does MainActivity start, and the interval becomes 60000 ms.
     */
    @Test
    public void configAnswerSetsTheAdIdsAndIntervalAndTheSplashAdLeadsToMain() {
        backend.setConfig("com.obreto.zhuanhuan", config("feed-9"), 0, 1);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        FrameLayout splash = launcher.findViewById(R.id.splash_container);
        // A child in the splash container shows that the splash ad was added; polling up to 10 s
        // lets the config request and the ad load finish.
        AppRun.idleUntil(() -> splash.getChildCount() > 0, 10000);

        assertEquals("5000009", AdConfig.getAppId());
        assertEquals("feed-9", AdConfig.getFeedId());
        assertEquals("full-9", AdConfig.getFullScreenId());
        assertEquals("banner-9", AdConfig.getBannerId());
        assertFalse(AdConfig.adFree);
        assertEquals(60000, AdBaseActivity.adIntervalMillis);
        assertEquals(MainActivity.class.getName(), AppRun.awaitStarted(10000).getComponent().getClassName());
    }

    /**
     * An empty feed id skips the splash entirely, sets adFree, and leaves the interval at 30000
     * ms, half of the ad case.
     */
    @Test
    public void anEmptyFeedIdMeansAdFreeAndGoesStraightToMain() {
        backend.setConfig("com.obreto.zhuanhuan", config(""), 0, 2);

        assertEquals(MainActivity.class.getName(), runLauncher().getComponent().getClassName());
        assertTrue(AdConfig.adFree);
        assertEquals(30000, AdBaseActivity.adIntervalMillis);
    }

    @Test
    public void aFailingConfigRequestIsTriedThreeTimesThenStartUpGoesOn() {
        backend.failPath(CONFIG, 500);
        // Hits accumulate on the shared backend, so the count is taken as a difference from this
        // baseline.
        int before = backend.hits(CONFIG);

        assertEquals(MainActivity.class.getName(), runLauncher().getComponent().getClassName());
        // Three tries of the launcher, plus the one request of ServiceQq.fetchQq on the same path.
        assertEquals(4, backend.hits(CONFIG) - before);
    }
}
