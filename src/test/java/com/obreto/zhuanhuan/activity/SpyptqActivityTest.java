/*
 * Tests of the screen that extracts a video's sound track. Before each test a new account is
 * registered as a VIP with ads on. save opens the screen on a clip and taps save, and it stores
 * the controller that @After closes. One test gets a 4 s AAC file from a clip with sound. The
 * other shows that a video without sound is refused with a toast and leaves no AAC file in the
 * save folder.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;

import org.junit.After;
import org.junit.Before;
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
public class SpyptqActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @Before
    public void aVip() {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        AppRun.registerAndBuyVip("extract" + System.nanoTime());
    }

    /**
     * Set only inside save, so a test that never calls save leaves it null for close().
     */
    private ActivityController<SpyptqActivity> controller;

    /** Left open, a screen would take the next ad-closed event meant for another one. */
    @After
    public void close() {
        controller.close();
    }

    /** Opens the screen as MainActivity does for the video and taps save. */
    private SpyptqActivity save(File video) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpyptqActivity.class)
                .putExtra("model", AppRun.model(video)).putExtra("istogif", true);
        controller = Robolectric.buildActivity(SpyptqActivity.class, intent).setup();
        SpyptqActivity screen = controller.get();
        screen.findViewById(R.id.top_bar_right_text).performClick();
        return screen;
    }

    @Test
    public void aVipGetsTheSoundTrackAsAac() throws Exception {
        File video = AppRun.video(new File(Files.createTempDirectory("in").toFile(), "clip.mp4"), 4);
        TextView savePath = save(video).findViewById(R.id.savePathText);
        // Success is judged by the label gaining the save-address prefix, within 30 s.
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 30000);

        File output = new File(savePath.getText().toString().substring("保存地址：".length()));
        assertTrue(output.getName().endsWith(".aac"));
        assertEquals("aac", AppRun.ffprobe(output, "format=format_name"));
        assertEquals("audio", AppRun.ffprobe(output, "stream=codec_type"));
        // The input clip is 4 s, so the sound track must last 4 s, give or take 0.3 s.
        assertEquals(4.0, AppRun.duration(output), 0.3);
    }

    @Test
    public void aVideoWithoutSoundIsRefusedAndLeavesNoFile() throws Exception {
        AppRun.mediaFolder();
        // Only a test-picture source is given, with no tone source, so the file has a video stream
        // and no audio stream.
        File video = AppRun.ffmpeg(new File(Files.createTempDirectory("in").toFile(), "mute.mp4"),
                "testsrc=size=320x240:rate=25:duration=2");
        SpyptqActivity screen = save(video);
        AppRun.idleUntil(() -> "音频资源不支持提取".equals(ShadowToast.getTextOfLatestToast()), 30000);

        // A refused extraction must leave the save-path label empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.savePathText)).getText().toString());
        // list returns null if the folder does not exist, and the length check would then fail;
        // only names ending in .aac count.
        String[] saved = new File(App.getContext().getSaveDir()).list((dir, name) -> name.endsWith(".aac"));
        assertEquals(0, saved.length);
    }
}
