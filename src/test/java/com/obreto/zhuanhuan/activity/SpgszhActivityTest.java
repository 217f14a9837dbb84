/*
 * Robolectric tests of SpgszhActivity, opened the way MainActivity opens it, with a "paths" list
 * of MediaModels built from video files that AppRun generates. One test converts two videos for a
 * VIP user with ads enabled, checks the outputs with ffprobe, and opens the last one from the
 * save-path label. The other test walks every item of the format popup. The controller field keeps
 * the activity so that close() ends it after each test.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpgszhActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Only the backend's startup matters here; the returned server is not kept.
        AppRun.backend();
    }

    private ActivityController<SpgszhActivity> controller;

    /** Left open, a screen would take the next ad-closed event meant for another one. */
    @After
    public void close() {
        controller.close();
    }

    /** The screen as MainActivity opens it with the picked videos. */
    private SpgszhActivity open(File... videos) throws Exception {
        ArrayList<MediaModel> paths = new ArrayList<>();
        for (File video : videos) {
            // AppRun.model wraps each file as the picker would deliver it.
            paths.add(AppRun.model(video));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpgszhActivity.class)
                .putParcelableArrayListExtra("paths", paths);
        controller = Robolectric.buildActivity(SpgszhActivity.class, intent).setup();
        SpgszhActivity screen = controller.get();
        // Idling runs the work posted during setup before the test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Opens the format popup and taps the item at that position. */
    private static PopupWindow pickFormat(SpgszhActivity screen, int position) {
        screen.findViewById(R.id.format_view).performClick();
        // The popup is taken as the latest one recorded by the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Clicks the list row by position, passing the position as the id and no view.
        list.performItemClick(null, position, position);
        return popup;
    }

    @Test
    public void aVipConvertsEachPickedVideoAndOpensTheLast() throws Exception {
        // Storage permission is granted so that the conversion can write its outputs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        // A VIP account is logged in while ads are enabled and not ad-free.
        AppRun.registerAndBuyVip("format" + System.nanoTime());
        File dir = Files.createTempDirectory("in").toFile();
        // Generates two videos; b.mp4 is the longer one, and its length of 3 is what the duration
        // check later expects from the last output.
        SpgszhActivity screen = open(AppRun.video(new File(dir, "a.mp4"), 2), AppRun.video(new File(dir, "b.mp4"), 3));

        // Position 3 is MKV in the popup's order (MP4, M4V, MOV, MKV, MPEG, AVI, FLV).
        pickFormat(screen, 3);
        screen.findViewById(R.id.start_button).performClick();
        TextView savePath = screen.findViewById(R.id.save_path_view);
        // The label gains this prefix only when conversion ends; polling allows up to 60 s.
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 60000);

        // Removing the prefix leaves the absolute path of the last output.
        File last = new File(savePath.getText().toString().substring("保存地址：".length()));
        assertTrue(last.getName().endsWith(".MKV"));
        // ffprobe reports Matroska files under this format name, which shows that the container
        // really changed.
        assertEquals("matroska,webm", AppRun.ffprobe(last, "format=format_name"));
        assertEquals(3.0, AppRun.duration(last), 0.2);
        // Both inputs produced a .MKV output in the same folder.
        File[] outputs = last.getParentFile().listFiles((d, name) -> name.endsWith(".MKV"));
        assertEquals(2, outputs.length);

        AppRun.forgetFileProviderRoots();
        savePath.performClick();
        Intent view = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent targets the last output file.
        assertTrue(view.getData().toString().endsWith(last.getName()));
    }

    @Test
    public void eachPopupItemSetsItsFormatAndClosesThePopup() throws Exception {
        AdConfig.adFree = true;
        SpgszhActivity screen = open(AppRun.video(new File(Files.createTempDirectory("in").toFile(), "a.mp4"), 1));
        String[] formats = {"MP4", "M4V", "MOV", "MKV", "MPEG", "AVI", "FLV"};
        // Walking from the last item down means every tap changes the label from the one before
        // it, so a pick that did nothing would fail the assertion.
        for (int i = formats.length - 1; i >= 0; i--) {
            PopupWindow popup = pickFormat(screen, i);
            assertEquals(formats[i], ((TextView) screen.findViewById(R.id.format_view)).getText().toString());
            assertFalse(popup.isShowing());
        }
    }
}
