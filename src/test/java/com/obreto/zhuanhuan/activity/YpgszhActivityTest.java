/*
 * Tests of the batch audio format conversion screen, run with ads off so that start goes straight
 * to conversion. The screen gets two files in its "paths" extra: a text file named .mp3 and a 3 s
 * tone. Converting to WAV must toast that the first file's format is unsupported and still convert
 * the tone into the app's save folder. Tapping the save path opens the file with ACTION_VIEW. A
 * second conversion on the same screen picks MPEG-4, entry 3, which must read "m4a" and produce an
 * MP4-family file.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class YpgszhActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @After
    public void showAdsAgain() {
        AdConfig.adFree = false;
    }

    /** Ad-free branch: the start button goes straight on to the conversion. */
    @Test
    public void convertsEachFileSkippingOneFfmpegCannotRead() throws Exception {
        AdConfig.adFree = true;
        // The grant goes on the shadow application, so any permission check for it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        File dir = Files.createTempDirectory("in").toFile();
        File bad = new File(dir, "bad.mp3");
        Files.writeString(bad.toPath(), "not audio");
        MediaModel badModel = new MediaModel();
        badModel.setPath(bad.getPath());
        badModel.setName(bad.getName());
        // The unreadable file comes first, so conversion must continue past its failure to reach
        // the tone.
        ArrayList<MediaModel> paths = new ArrayList<>();
        paths.add(badModel);
        paths.add(AppRun.model(AppRun.tone(new File(dir, "tone.mp3"), 3)));

        YpgszhActivity convert = Robolectric.buildActivity(YpgszhActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YpgszhActivity.class).putParcelableArrayListExtra("paths", paths)).setup().get();
        // Entry 1 of the format list must read "wav".
        File output = convert(convert, 1, "wav");

        // showedToast searches every toast shown, while the next line checks only the last one.
        assertTrue(ShadowToast.showedToast("格式不支持"));
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(com.obreto.zhuanhuan.App.getContext().getSaveDir(), output.getParent());
        assertEquals("wav", AppRun.ffprobe(output, "format=format_name"));
        assertEquals(3.0, AppRun.duration(output), 0.2);

        AppRun.forgetFileProviderRoots();
        convert.findViewById(R.id.save_path).performClick();
        Intent view = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewed data URI must end with the converted file's name.
        assertTrue(view.getData().toString().endsWith(output.getName()));

        // The MPEG-4 entry names a suffix that ffmpeg writes.
        assertEquals("mov,mp4,m4a,3gp,3g2,mj2", AppRun.ffprobe(convert(convert, 3, "m4a"), "format=format_name"));
    }

    /** Picks the format list's entry, which must read name, converts, and returns the file shown as saved. */
    private static File convert(YpgszhActivity convert, int entry, String name) {
        TextView format = convert.findViewById(R.id.format_selector);
        format.performClick();
        // Waits up to 5 s for the format popup, whose content view is the list of formats.
        AppRun.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks the item with the view the adapter gives for that position; the position also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        assertEquals(name, format.getText().toString());

        TextView savePath = convert.findViewById(R.id.save_path);
        // Cleared because both conversions report on the same label; otherwise the first path
        // would end the second wait at once.
        savePath.setText("");
        convert.findViewById(R.id.start_convert).performClick();
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 30000);
        return new File(savePath.getText().toString().substring("保存地址：".length()));
    }
}
