package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.ads.AdBaseActivity;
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
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VedioCutActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @Test
    public void aUserWithoutVipCropsTheVideoToOneToOneAfterTheAd() throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        // A last ad time of 0 makes an interstitial due, and logging out removes VIP, so this save
        // must go through the ad dialog.
        AdBaseActivity.lastInterstitialTime = 0;
        UserManager.getInstance().logout();
        ActivityController<VedioCutActivity> screen = opens("testsrc=size=320x240:rate=25:duration=2");
        try {
            VedioCutActivity crop = screen.get();
            choose(crop, "1:1");
            crop.findViewById(R.id.top_bar_right_text).performClick();
            // Watching the ad lets the pending save go ahead.
            AppRun.latestDialog().findViewById(R.id.showAd).performClick();
            File output = saved(crop);
            assertEquals("h264", AppRun.ffprobe(output, "stream=codec_name"));
            // 1:1 on a 320×240 clip spans the full height: 240×240.
            assertSize(output, 240, 240);
        } finally {
            // Closed, it leaves the event bus, so no later test's ad close reaches it.
            screen.pause().stop().destroy();
        }
    }

    /**
     * The crop frame, drawn over a view shrunk to the video's shape, maps to the same share of the
     * video's pixels: a fixed ratio spans the video's full height or width, and the free choice
     * keeps the frame the cropper opens at (10% in from each side).
     */
    @Test
    public void theFrameMapsToVideoPixelsForWideAndTallVideos() throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        ActivityController<VedioCutActivity> wide = opens("testsrc=size=320x240:rate=25:duration=1");
        // The crop view is shrunk to the clip's shape: 320/240 = 4/3.
        assertShape(wide.get(), 4 / 3f);
        // 16:9 spans the full width: 320 × 9/16 = 180 high.
        assertCrop(wide.get(), "16:9", 320, 180);
        // 9:16 spans the full height: 240 × 9/16 = 135 wide.
        assertCrop(wide.get(), "9:16", 135, 240);
        // The free choice is 10% in from each side: 320 × 0.8 = 256 and 240 × 0.8 = 192.
        assertCrop(wide.get(), "自定义", 256, 192);
        wide.pause().stop().destroy();

        ActivityController<VedioCutActivity> tall = opens("testsrc=size=240x320:rate=25:duration=1");
        assertShape(tall.get(), 3 / 4f);
        // On a tall 240×320 clip, 4:3 spans the full width: 240 × 3/4 = 180 high.
        assertCrop(tall.get(), "4:3", 240, 180);
        assertCrop(tall.get(), "1:1", 240, 240);
        tall.pause().stop().destroy();
    }

    private static void assertShape(VedioCutActivity crop, float ratio) {
        View frame = crop.findViewById(R.id.crop_view);
        // The view's sides are whole pixels, so the ratio is only close, within 0.02.
        assertEquals(ratio, frame.getWidth() / (float) frame.getHeight(), 0.02);
    }

    /**
     * Opens the crop screen on a new clip and lets its player report the clip prepared, as a device
     * does once the surface exists (Robolectric's VideoView never prepares, and its MediaPlayer
     * knows no picture size, so the player here gives the clip's).
     */
    private static ActivityController<VedioCutActivity> opens(String picture) throws Exception {
        // Adds a tone track, so the clip has sound as well as picture.
        File input = AppRun.ffmpeg(new File(Files.createTempDirectory("in").toFile(), "clip.mp4"),
                picture, "sine=frequency=440:duration=1");
        ActivityController<VedioCutActivity> screen = Robolectric.buildActivity(VedioCutActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VedioCutActivity.class).putExtra("model", AppRun.model(input))).setup();
        int width = Integer.parseInt(AppRun.ffprobe(input, "stream=width"));
        int height = Integer.parseInt(AppRun.ffprobe(input, "stream=height"));
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
        // Fires the prepared callback by hand, since it never fires by itself here.
        shadowOf((VideoView) screen.get().findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player);
        // Runs the layout work posted by the prepare, so the view has its video shape before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the grid cell with this label. */
    private static void choose(VedioCutActivity crop, String label) {
        RecyclerView grid = crop.findViewById(R.id.recycler_view);
        // Only cells currently laid out are searched. A label not among them fails with the
        // AssertionError below.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (label.equals(((TextView) cell.findViewById(R.id.item_name)).getText().toString())) {
                cell.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** Chooses a ratio, saves within the ad interval (no ad) and checks the saved size. */
    private static void assertCrop(VedioCutActivity crop, String label, int width, int height) throws Exception {
        choose(crop, label);
        // An ad shown just now puts this save inside the interval, so no ad dialog appears.
        AdBaseActivity.lastInterstitialTime = System.currentTimeMillis();
        crop.findViewById(R.id.top_bar_right_text).performClick();
        File output = saved(crop);
        assertSize(output, width, height);
        // Saves name their file by the second; the next one may not overwrite it.
        assertTrue(output.delete());
    }

    private static File saved(VedioCutActivity crop) {
        TextView savePath = crop.findViewById(R.id.tv_save_path);
        // Callers tap save just before this. The label and toast are cleared before the looper
        // runs, so the wait only sees this save's outcome.
        savePath.setText("");
        ShadowToast.reset();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast());
        return new File(savePath.getText().toString().substring("保存地址：".length()));
    }

    private static void assertSize(File video, int width, int height) throws Exception {
        String size = AppRun.ffprobe(video, "stream=width") + "x" + AppRun.ffprobe(video, "stream=height");
        String[] parts = size.split("x");
        // Allows 2 px either way on each side; the size string is the failure message.
        assertTrue(size, Math.abs(Integer.parseInt(parts[0]) - width) <= 2 && Math.abs(Integer.parseInt(parts[1]) - height) <= 2);
    }
}
