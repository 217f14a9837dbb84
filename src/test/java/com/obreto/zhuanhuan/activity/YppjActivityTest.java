/*
 * Tests the join screen and provides the helpers that the mix screen's tests import. open turns
 * each requested length into a tone file, or into a non-audio file for 0, and gives Robolectric's
 * player that length. It then starts the screen with all clips in the "models" extra and records
 * its controller in OPENED, which closeAll destroys and empties. drag sends one touch sequence to
 * a handle. save presses confirm, waits for the shown path and checks that the save folder gained
 * only that file, comparing listings taken by names. text reads a label.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.junit.Before;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Audio join: saved through showFullScreenAd, so every test runs as a VIP. */
@RunWith(RobolectricTestRunner.class)
public class YppjActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend must be running before any test registers and buys VIP.
        AppRun.backend();
    }

    @Before
    public void becomeVip() {
        AdConfig.adFree = false;
        // With ads on and not ad-free, saving passes through the ad gate; the VIP bought next lets
        // it through without a prompt.
        AdConfig.adsEnabled = true;
        AppRun.registerAndBuyVip("join" + System.nanoTime());
    }

    /** A screen left alive keeps its EventBus subscription and would take the next test's ad-closed event. */
    @After
    public void closeScreens() {
        closeAll();
    }

    @Test
    public void aVipJoinsBothWholeFilesWhenNothingIsDragged() throws Exception {
        // Nothing dragged: both whole clips are joined, 2 s + 3 s = 5 s.
        Activity join = open(YppjActivity.class, 2, 3);
        assertEquals(5.0, AppRun.duration(save(join)), 0.2);
    }

    @Test
    public void eachHandleMapsItsPlaceOnTheTrackToATimeOfItsOwnClip() throws Exception {
        Activity join = open(YppjActivity.class, 4, 6);
        View start1 = join.findViewById(R.id.iv_seek_start1);
        View end1 = join.findViewById(R.id.iv_seek_end1);
        // The end handle starts at the far end of the track, so its x is used as the track length.
        float track = end1.getX();
        // A whole track to the right must stop the start one handle width left of the end.
        drag(start1, track);
        assertEquals("the start stops a handle before the end", end1.getX() - start1.getWidth(), start1.getX(), 0);
        // A quarter of the track back on the 4 s clip is 1 s, shown with the untouched 4 s end.
        drag(start1, track / 4 - start1.getX());
        assertEquals(".mp3,00:00:01-00:00:04", text(join, R.id.tv_info1));
        // Half the track to the left takes the 6 s second clip's end to 3 s.
        drag(join.findViewById(R.id.iv_seek_end2), -track / 2);
        assertEquals(".mp3,00:00:00-00:00:03", text(join, R.id.tv_info2));

        // The last 3 s of the first, then the first 3 s of the second.
        assertEquals(3.0 + 3.0, AppRun.duration(save(join)), 0.2);
    }

    @Test
    public void aSecondFileThatCannotBeCutLeavesNoPartBehind() throws Exception {
        // The second clip is a non-audio file; the toast names clip 2, and the folder listing must
        // be unchanged, so no piece of the join stays behind.
        Activity join = open(YppjActivity.class, 2, 0);
        Set<String> before = names();
        join.findViewById(R.id.tv_confirm).performClick();
        AppRun.idleUntil(() -> "音频2资源不支持裁剪".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(before, names());
    }

    /** The screen as MainActivity starts it, with a tone of each length (0: a file that is no audio). */
    static Activity open(Class<? extends Activity> type, int... seconds) throws Exception {
        File dir = AppRun.mediaFolder();
        ArrayList<MediaModel> models = new ArrayList<>();
        for (int i = 0; i < seconds.length; i++) {
            // Files are named by index only, so each call writes to the same clipN.mp3 names in
            // the media folder.
            File file = new File(dir, "clip" + i + ".mp3");
            MediaModel model;
            if (seconds[i] > 0) {
                model = AppRun.model(AppRun.tone(file, seconds[i]));
            } else {
                // Text under an .mp3 name with a stated 3000 ms length: the screen accepts it as a
                // clip, and it fails only when cut.
                Files.writeString(file.toPath(), "no audio");
                model = new MediaModel();
                model.setPath(file.getPath());
                model.setName(file.getName());
                model.setDuration(3000);
            }
            // Robolectric's player plays nothing: it is told each file's length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) model.getDuration(), 0));
            models.add(model);
        }
        // setup drives the screen through create, start and resume, as a launch would.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putParcelableArrayListExtra("models", models)).setup();
        // Recorded so that closeAll can destroy it after the test.
        OPENED.add(screen);
        // Runs what the screen posted to the main looper while starting, before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Filled by open and emptied by closeAll, and shared with the mix screen's tests through those
     * two helpers.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    static void closeAll() {
        for (ActivityController<?> screen : OPENED) {
            // Lifecycle order pause, stop, destroy.
            screen.pause().stop().destroy();
        }
        // Cleared so that a later test does not destroy the same screens again.
        OPENED.clear();
    }

    /** Moves a handle by dx, reporting the finger relative to the handle as a touch does. */
    static void drag(View handle, float dx) {
        // Touch coordinates are relative to the view that receives them, so the finger starts at
        // the handle's centre and ends dx further along x.
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        // All three events share the same down time, with move and up 20 ms apart.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Saves, waits for the shown path; the save folder must have gained that file only. */
    static File save(Activity screen) {
        // Taken before the click so the comparison below sees only what this save added.
        Set<String> before = names();
        screen.findViewById(R.id.tv_confirm).performClick();
        TextView path = screen.findViewById(R.id.tv_save_path);
        // Waits up to 60 s for the label to show the save-path prefix.
        AppRun.idleUntil(() -> path.getText().toString().startsWith("保存地址："), 60000);
        // The output path is the label text after that prefix.
        File output = new File(path.getText().toString().substring("保存地址：".length()));
        Set<String> added = names();
        added.removeAll(before);
        // Exactly one new name, the output's, so no temporary or partial file is left in the
        // folder.
        assertEquals(Collections.singleton(output.getName()), added);
        return output;
    }

    static Set<String> names() {
        // Only the entry names of the save folder, not full paths, which is what the
        // before-and-after comparisons need.
        String[] names = new File(App.getContext().getSaveDir()).list();
        return new HashSet<>(Arrays.asList(names));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
