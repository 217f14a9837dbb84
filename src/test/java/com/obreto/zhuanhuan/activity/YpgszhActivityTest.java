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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        File dir = Files.createTempDirectory("in").toFile();
        File bad = new File(dir, "bad.mp3");
        Files.writeString(bad.toPath(), "not audio");
        MediaModel badModel = new MediaModel();
        badModel.setPath(bad.getPath());
        badModel.setName(bad.getName());
        ArrayList<MediaModel> paths = new ArrayList<>();
        paths.add(badModel);
        paths.add(AppRun.model(AppRun.tone(new File(dir, "tone.mp3"), 3)));

        YpgszhActivity convert = Robolectric.buildActivity(YpgszhActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YpgszhActivity.class).putParcelableArrayListExtra("paths", paths)).setup().get();
        TextView format = convert.findViewById(R.id.format_selector);
        format.performClick();
        AppRun.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("wav", format.getText().toString());

        convert.findViewById(R.id.start_convert).performClick();
        TextView savePath = convert.findViewById(R.id.save_path);
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 30000);

        assertTrue(ShadowToast.showedToast("格式不支持"));
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
        File output = new File(savePath.getText().toString().substring("保存地址：".length()));
        assertEquals(com.obreto.zhuanhuan.App.getContext().getSaveDir(), output.getParent());
        assertEquals("wav", AppRun.ffprobe(output, "format=format_name"));
        assertEquals(3.0, AppRun.duration(output), 0.2);

        AppRun.forgetFileProviderRoots();
        savePath.performClick();
        Intent view = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith(output.getName()));
    }
}
