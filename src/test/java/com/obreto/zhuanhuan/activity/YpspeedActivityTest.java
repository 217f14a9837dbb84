/*
 * Tests the speed screen as a VIP. vipOpens sets the ad flags, buys VIP for a new account and
 * starts the screen with one file's model in the "model" extra. It keeps the controller in screen,
 * which closeScreen destroys after each test. One test saves at 1.5 speed and checks the output
 * length. The other gives a file without a suffix and expects the toast that names it unsupported.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class YpspeedActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    /**
     * Set only by vipOpens, so each test must call it before closeScreen runs.
     */
    private ActivityController<YpspeedActivity> screen;

    private YpspeedActivity vipOpens(File input) throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        // The nanoTime suffix gives each call its own account name.
        AppRun.registerAndBuyVip("speed" + System.nanoTime());
        screen = Robolectric.buildActivity(YpspeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YpspeedActivity.class).putExtra("model", AppRun.model(input))).setup();
        return screen.get();
    }

    /** Closed, the screen leaves the event bus, so no later test's ad close reaches it. */
    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void aVipSavesTheAudioAtTheChosenTempo() throws Exception {
        // A 6 s tone in its own temporary folder.
        File input = AppRun.tone(new File(Files.createTempDirectory("in").toFile(), "tone.mp3"), 6);
        YpspeedActivity speed = vipOpens(input);
        ((RadioButton) speed.findViewById(R.id.speed_1_5)).setChecked(true);
        // The top bar's right text is the save action; at speed 1.5, 6 s becomes 6 / 1.5 = 4 s,
        // the length checked below.
        speed.findViewById(R.id.top_bar_right_text).performClick();
        TextView savePath = speed.findViewById(R.id.text_save_path);
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 30000);

        File output = new File(savePath.getText().toString().substring("保存地址：".length()));
        assertTrue(output.exists());
        assertEquals(4.0, AppRun.duration(output), 0.2);
    }

    /** A file whose name has no suffix gives an output ffmpeg cannot name a format for: reported, not a crash. */
    @Test
    public void aFileWithoutSuffixIsReportedAsUnsupported() throws Exception {
        File dir = Files.createTempDirectory("in").toFile();
        File input = AppRun.tone(new File(dir, "tone.mp3"), 2);
        File bare = new File(dir, "tone");
        // A move, so only the suffixless file exists, with the same audio.
        Files.move(input.toPath(), bare.toPath());
        YpspeedActivity speed = vipOpens(bare);
        // Cleared so the toast waited for is one this save raised, not one left from earlier.
        ShadowToast.reset();
        speed.findViewById(R.id.top_bar_right_text).performClick();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("资源不支持变速", ShadowToast.getTextOfLatestToast());
    }
}
