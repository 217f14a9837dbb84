/*
 * Tests of the audio cut screen on an 8 s generated tone. screen turns ads off and registers the
 * file's real duration with Robolectric's media player, then builds the activity. open also runs
 * pending main-thread work. Handles are moved with synthetic touches, and range reads the
 * start-end text. The tests cover saving the part between the handles, saving the whole file,
 * handle clamping, a failed cut and player release on destroy. @After turns ads back on.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
import com.obreto.zhuanhuan.App;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Saving goes through showInterstitialAd; the tests take its ad-free branch (straight to onContinue). */
@RunWith(RobolectricTestRunner.class)
public class YpcjActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @After
    public void showAdsAgain() {
        // screen() turns ads off for each test; this restores them for the tests that follow.
        AdConfig.adFree = false;
    }

    /** The cut screen on an 8 s tone; the player stand-in is told the file's real duration. */
    private static YpcjActivity open(File input) throws Exception {
        YpcjActivity cut = screen(input).get();
        // Runs work posted during setup, so handle positions and labels are settled before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return cut;
    }

    private static ActivityController<YpcjActivity> screen(File input) throws Exception {
        AdConfig.adFree = true;
        MediaModel model = AppRun.model(input);
        // Robolectric's player knows a file's duration only from registered media info; the 0 is
        // the preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(input.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) model.getDuration(), 0));
        return Robolectric.buildActivity(YpcjActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YpcjActivity.class).putExtra("model", model)).setup();
    }

    private static File tone() throws Exception {
        return AppRun.tone(new File(Files.createTempDirectory("in").toFile(), "tone.mp3"), 8);
    }

    /** Drags a handle by dx pixels, as a finger pressed on it and moved would. */
    private static void drag(View handle, float dx) {
        long now = SystemClock.uptimeMillis();
        // Down at x = 0, then move and up at dx: the handle sees a drag of dx pixels.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    private static String range(YpcjActivity cut) {
        String text = ((TextView) cut.findViewById(R.id.text_time)).getText().toString();
        // Keeps the text after the first comma; with no comma, indexOf gives −1 and the whole text
        // is kept.
        return text.substring(text.indexOf(',') + 1);
    }

    private static File save(YpcjActivity cut) {
        cut.findViewById(R.id.top_bar_right_text).performClick();
        TextView saved = cut.findViewById(R.id.text_save);
        // Stops waiting on either the success label or the failure toast, so a failure is not held
        // for the full 30 s; the success toast is then asserted.
        AppRun.idleUntil(() -> saved.getText().toString().startsWith("保存地址：")
                || "资源不支持裁剪".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast());
        return new File(saved.getText().toString().substring("保存地址：".length()));
    }

    @Test
    public void savesThePartBetweenTheHandles() throws Exception {
        YpcjActivity cut = open(tone());
        View left = cut.findViewById(R.id.image_left);
        View right = cut.findViewById(R.id.image_right);
        // The right handle's resting x is taken as the strip's full travel. A quarter from each
        // side of the 8 s tone puts the handles at 2 s and 6 s, which keeps 4 s.
        float width = right.getX();
        drag(left, width / 4);
        drag(right, -width / 4);
        assertEquals("00:00:02-00:00:06", range(cut));

        File output = save(cut);
        assertTrue(output.exists());
        assertEquals(4.0, AppRun.duration(output), 0.2);
    }

    @Test
    public void aSaveWithoutDraggingKeepsTheWholeFile() throws Exception {
        File input = tone();
        File output = save(open(input));
        assertTrue(output.exists());
        // With no drag, the output must match the input's length within 0.2 s.
        assertEquals(AppRun.duration(input), AppRun.duration(output), 0.2);
    }

    /** Handles stop at the strip's ends and one handle width short of each other. */
    @Test
    public void handlesClampAtTheEdgesAndAtEachOther() throws Exception {
        YpcjActivity cut = open(tone());
        View left = cut.findViewById(R.id.image_left);
        View right = cut.findViewById(R.id.image_right);
        float end = right.getX();
        // Sets the right handle at mid-strip, so the left handle's push to the right meets it
        // there.
        drag(right, -end / 2);
        drag(left, 10000);
        // The left handle stops one handle width short of the right one.
        assertEquals(right.getX() - left.getWidth(), left.getX(), 0.01);
        drag(left, -10000);
        assertEquals(0, left.getX(), 0.01);
        assertTrue(range(cut).startsWith("00:00:00-"));
        drag(right, -10000);
        // Dragged far left, the right handle stops against the left handle's right edge.
        assertEquals(left.getX() + left.getWidth(), right.getX(), 0.01);
        drag(right, 10000);
        // Back at its start, the right handle restores the full 0 to 8 s range.
        assertEquals(end, right.getX(), 0.01);
        assertEquals("00:00:00-00:00:08", range(cut));
    }

    @Test
    public void aFailedCutReportsItAndLeavesNoFile() throws Exception {
        AppRun.mediaFolder();
        File input = tone();
        YpcjActivity cut = open(input);
        // The screen already holds the model's duration; only the file content becomes unreadable
        // for the cut.
        Files.writeString(input.toPath(), "not audio any more");
        // Counts the save folder's entries before the cut, to show that the failed cut adds none.
        String[] before = new File(App.getContext().getSaveDir()).list();
        cut.findViewById(R.id.top_bar_right_text).performClick();
        AppRun.idleUntil(() -> "资源不支持裁剪".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(before.length, new File(App.getContext().getSaveDir()).list().length);
        assertEquals("", ((TextView) cut.findViewById(R.id.text_save)).getText().toString());
    }

    @Test
    public void closingTheScreenReleasesItsPlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered before the screen is built, so every player the screen creates is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        screen(tone()).pause().stop().destroy();
        assertEquals(1, players.size());
        // END is the state a player reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
