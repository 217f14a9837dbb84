/*
 * Robolectric tests of the speed-change screen for a paying member. vipOpens keeps ads on,
 * registers and buys VIP for a new account, generates a clip of the given length and opens the
 * screen with the clip's model in the "model" extra. save sets the speed bar, taps save and waits
 * for a toast. The saved file is then measured with ffprobe. Each test destroys its screen in
 * finally, so one screen never outlives its test.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpspeedActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, before any test, so that it precedes the account registration in vipOpens.
        AppRun.backend();
    }

    @Test
    public void aVipSavesTheVideoWithPictureAndSoundAtTheChosenSpeed() throws Exception {
        ActivityController<SpspeedActivity> screen = vipOpens(4);
        try {
            // Progress 0 is the leftmost stop, whose stretch is 0.25: the 4 s clip becomes 1 s of
            // picture and 1 s of sound.
            File output = save(screen.get(), 0);
            // This comma list is the name ffprobe gives the MP4 family of containers.
            assertEquals("mov,mp4,m4a,3gp,3g2,mj2", AppRun.ffprobe(output, "format=format_name"));
            assertEquals(1.0, streamDuration(output, "v"), 0.1);
            assertEquals(1.0, streamDuration(output, "a"), 0.1);
        } finally {
            // Closed, it leaves the event bus, so no later test's ad close reaches it.
            screen.pause().stop().destroy();
        }
    }

    /**
     * The bar's seven stops, left to right, stretch the picture by the speed table, each stop slower
     * than the last; the sound keeps pace with the picture at every stop.
     */
    @Test
    public void eachStopSlowsThePictureByTheTableAndTheSoundAlongWithIt() throws Exception {
        // Multipliers of the clip length, indexed by stop: stop 0 quarters the length and stop 6
        // multiplies it by four.
        double[] stretch = {0.25, 0.5, 0.75, 1, 2, 3, 4};
        ActivityController<SpspeedActivity> screen = vipOpens(2);
        try {
            for (int stop = 0; stop <= 6; stop++) {
                // Maps stops 0 to 6 onto progress 0 to 100; for example, stop 3 is 50 and stop 6
                // is 100.
                File output = save(screen.get(), stop * 100f / 6);
                String tag = "stop " + stop;
                // For the 2 s clip at stop 4, the expected length is 2 × 2 = 4 s, within 0.1 s.
                assertEquals(tag, 2 * stretch[stop], streamDuration(output, "v"), 0.1);
                assertEquals(tag, 2 * stretch[stop], streamDuration(output, "a"), 0.1);
            }
        } finally {
            screen.pause().stop().destroy();
        }
    }

    private static ActivityController<SpspeedActivity> vipOpens(int seconds) throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        // The nanoTime suffix makes each call register a fresh account name.
        AppRun.registerAndBuyVip("vspeed" + System.nanoTime());
        File input = AppRun.video(new File(Files.createTempDirectory("in").toFile(), "clip.mp4"), seconds);
        return Robolectric.buildActivity(SpspeedActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SpspeedActivity.class).putExtra("model", AppRun.model(input))).setup();
    }

    /** Sets the bar, taps save and waits for the outcome, which must be a saved file. */
    private static File save(SpspeedActivity speed, float progress) {
        ((RangeSeekBar) speed.findViewById(R.id.speed_seek_bar)).setProgress(progress);
        TextView savePath = speed.findViewById(R.id.save_path_text);
        // Cleared so that the path read after the toast can only come from this save.
        savePath.setText("");
        // Without the reset, the wait below could end at once on an earlier save's toast.
        ShadowToast.reset();
        speed.findViewById(R.id.top_bar_right_text).performClick();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("变速成功", ShadowToast.getTextOfLatestToast());
        // The label holds a fixed prefix before the path; cutting off that prefix's length leaves
        // the file path.
        File output = new File(savePath.getText().toString().substring("保存地址：".length()));
        assertTrue(output.exists());
        return output;
    }

    private static double streamDuration(File file, String stream) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream,
                "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath()).start();
        // The output is read to its end before waitFor, so a full pipe cannot stall the child
        // process.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        // With csv=p=0 ffprobe prints the bare number; if the stream is missing, the text is empty
        // and parseDouble throws.
        return Double.parseDouble(out);
    }
}
