/*
 * Tests of the trim screen, which also turns a clip into a GIF when opened with "istogif" set. A 6
 * s clip is made once for the class. open builds the screen as MainActivity would and keeps the
 * controller for @After. drag sends a press, move and release to a VideoCropBar handle.
 * saveSecondsTwoToFive places the handles at 2 s and 5 s, taps save and reads the saved path.
 * Three tests cover an MP4 trim, a GIF conversion that opens GifviewActivity with the file, and
 * handle clamping at the clip's ends and at each other.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;
import com.obreto.zhuanhuan.view.VideoCropBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VediosizecutActivityTest {

    /**
     * Made once in makeInput and only read by the tests, so every test trims the same 6 s clip.
     */
    private static File input;
    private ActivityController<VediosizecutActivity> controller;

    @BeforeClass
    public static void makeInput() throws Exception {
        AppRun.backend();
        input = AppRun.video(new File(Files.createTempDirectory("in").toFile(), "clip.mp4"), 6);
    }

    /** Left open, a screen would take the next ad-closed event meant for another one. */
    @After
    public void close() {
        controller.close();
    }

    /** The screen as MainActivity opens it for trimming (false) or for a GIF (true). */
    private VediosizecutActivity open(boolean toGif) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VediosizecutActivity.class)
                .putExtra("model", AppRun.model(input)).putExtra("istogif", toGif)
                .putExtra("title", toGif ? "转Gif" : "视频剪切");
        controller = Robolectric.buildActivity(VediosizecutActivity.class, intent).setup();
        return controller.get();
    }

    /** Drags the left (or right) handle by a fraction of the strip. */
    private static void drag(VideoCropBar bar, boolean left, float fraction) {
        // A handle is taken as 16 dp wide, turned into pixels by the screen density; at density 2
        // it is 32 px.
        float handle = 16 * bar.getResources().getDisplayMetrics().density;
        // Only the strip between the two handles maps to time, so fractions are fractions of this
        // width.
        float strip = bar.getWidth() - 2 * handle;
        // The press lands on the centre of the chosen handle: half a handle in from the left or
        // right edge.
        float x = left ? handle / 2 : bar.getWidth() - handle / 2;
        long t = SystemClock.uptimeMillis();
        // All three events share one time and y = 10; only x changes, by fraction × strip.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + fraction * strip, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + fraction * strip, 10, 0));
    }

    /** Handles at 2 s and 5 s of the 6 s clip, then save; returns the saved file. */
    private static File saveSecondsTwoToFive(VediosizecutActivity screen) {
        VideoCropBar bar = screen.findViewById(R.id.video_cropbar);
        // A third of the strip on the 6 s clip moves the left handle to 2 s.
        drag(bar, true, 1 / 3f);
        // A sixth of the strip back from the end moves the right handle to 6 − 1 = 5 s, so 3 s are
        // kept.
        drag(bar, false, -1 / 6f);
        screen.findViewById(R.id.top_bar_right_text).performClick();
        TextView savePath = screen.findViewById(R.id.tv_savepath);
        // Waits up to 30 s for the label to gain the save-address prefix.
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 30000);
        return new File(savePath.getText().toString().substring("保存地址：".length()));
    }

    @Test
    public void aVipTrimsTheVideoBetweenTheHandles() throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        AppRun.registerAndBuyVip("trim" + System.nanoTime());

        File output = saveSecondsTwoToFive(open(false));
        assertTrue(output.getName().endsWith(".mp4"));
        assertEquals("mov,mp4,m4a,3gp,3g2,mj2", AppRun.ffprobe(output, "format=format_name"));
        assertEquals(3.0, AppRun.duration(output), 0.2);
    }

    @Test
    public void aVipTurnsThePartBetweenTheHandlesIntoAGifAndSeesIt() throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        AppRun.registerAndBuyVip("gif" + System.nanoTime());

        File gif = saveSecondsTwoToFive(open(true));
        assertEquals("gif", AppRun.ffprobe(gif, "format=format_name"));
        // The GIF is expected to be 320 px wide.
        assertEquals("320", AppRun.ffprobe(gif, "stream=width"));
        assertEquals(3.0, AppRun.duration(gif), 0.2);

        // Waits up to 5 s for the saved GIF to open the viewer, which receives the file's path as
        // "gifpath".
        Intent view = AppRun.awaitStarted(5000);
        assertEquals(GifviewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(gif.getPath(), view.getStringExtra("gifpath"));
        ImageView image = AppRun.launch(view).findViewById(R.id.image_gif);
        // The viewer counts as showing the GIF once its image view holds a drawable.
        AppRun.idleUntil(() -> image.getDrawable() != null, 10000);
    }

    @Test
    public void theHandlesStayInsideTheClipAndNeverCross() throws Exception {
        // With ads off and no save, this test needs no VIP account.
        AdConfig.adFree = true;
        VediosizecutActivity screen = open(false);
        VideoCropBar bar = screen.findViewById(R.id.video_cropbar);
        assertEquals(0, bar.getLeftSlideSecond());
        // The right handle starts at the clip's end, 6000 ms within 50 ms.
        assertEquals(6000, bar.getRightSlideSecond(), 50);

        // Both drags push outward, past the ends, so neither value may change.
        drag(bar, true, -0.5f);
        drag(bar, false, 0.5f);
        assertEquals(0, bar.getLeftSlideSecond());
        assertEquals(6000, bar.getRightSlideSecond(), 50);

        // Half the strip back moves the right handle to 3000 ms. The left handle, sent 0.9 of the
        // strip (5400 ms), must stop at 3000 ms, and both labels read 3 s.
        drag(bar, false, -0.5f);
        drag(bar, true, 0.9f);
        assertEquals(bar.getRightSlideSecond(), bar.getLeftSlideSecond());
        assertEquals("00:00:03", ((TextView) screen.findViewById(R.id.tv_startpos)).getText().toString());
        assertEquals("00:00:03", ((TextView) screen.findViewById(R.id.tv_endpos)).getText().toString());
    }
}
