/*
 * Robolectric tests of MainActivity's tool routing. Each tool button starts MediaPickerActivity
 * for a result, with a MediaPickerParameter carrying that tool's request code, media type and
 * selection limits. Feeding a picker result back with the same request code makes MainActivity
 * start the matching editor and pass the picks as extras. Every test sets AdConfig.adFree to true
 * before it builds the activity.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.media.picker.MediaPickerActivity;
import app.media.picker.PickerConstants;

import com.doris.media.picker.model.MediaPickerParameter;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;

import android.app.Activity;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These two values are compared with MediaPickerParameter.getType() in the tool table.
     */
    private static final int AUDIO = 3;
    private static final int VIDEO = 2;

    @Test
    public void theSettingsIconOpensMine() {
        AdConfig.adFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_bar_left_image).performClick();
        // AppRun.nextStarted yields the intent of the activity that the click started.
        assertEquals(MineActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachToolOpensThePickerWithItsRequestCodeAndLimits() {
        AdConfig.adFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Columns: button id, request code, type, minimum and maximum picks; for example audio
        // join asks for exactly two audio files (min 2, max 2), and the format converters allow
        // one to nine.
        int[][] tools = {
                {R.id.btn_audio_format, 1001, AUDIO, 1, 9},
                {R.id.btn_video_format, 1002, VIDEO, 1, 9},
                {R.id.btn_audio_cut, 1003, AUDIO, 1, 1},
                {R.id.btn_audio_join, 1004, AUDIO, 2, 2},
                {R.id.btn_audio_mix, 1005, AUDIO, 2, 2},
                {R.id.btn_audio_speed, 1006, AUDIO, 1, 1},
                {R.id.btn_video_crop, 1007, VIDEO, 1, 1},
                {R.id.btn_video_cut, 1008, VIDEO, 1, 1},
                {R.id.btn_video_speed, 1009, VIDEO, 1, 1},
                {R.id.btn_video_to_gif, 1010, VIDEO, 1, 1},
                {R.id.btn_extract_audio, 1011, VIDEO, 1, 1},
        };
        for (int[] tool : tools) {
            main.findViewById(tool[0]).performClick();
            // Taking the next recorded start consumes it, so each loop pass sees only the picker
            // from its own click.
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
            MediaPickerParameter parameter = picker.getParcelableExtra(PickerConstants.parameterKey);
            // The tag puts the request code into any failure message, which shows which row broke.
            String tag = "request " + tool[1];
            assertEquals(tag, tool[1], parameter.getRequestCode());
            assertEquals(tag, tool[2], parameter.getType());
            assertEquals(tag, tool[3], parameter.getMin());
            assertEquals(tag, tool[4], parameter.getMax());
        }
    }

    /**
     * Only the path is set, which is all the route assertions read back.
     */
    private static MediaModel model(String path) {
        MediaModel media = new MediaModel();
        media.setPath(path);
        return media;
    }

    @Test
    public void eachPickOpensItsEditorWithTheExtrasMainSets() {
        AdConfig.adFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Columns: button, expected editor class and the extra that carries the picks; an optional
        // fourth value is the expected istogif flag and a fifth the expected title, so video crop
        // and to-GIF share one editor and differ only by these extras.
        Object[][] routes = {
                {R.id.btn_audio_format, YpgszhActivity.class, "paths"},
                {R.id.btn_video_format, SpgszhActivity.class, "paths"},
                {R.id.btn_audio_cut, YpcjActivity.class, "model"},
                {R.id.btn_audio_join, YppjActivity.class, "models"},
                {R.id.btn_audio_mix, YphhActivity.class, "models"},
                {R.id.btn_audio_speed, YpspeedActivity.class, "model"},
                {R.id.btn_video_crop, VediosizecutActivity.class, "model", false, "视频剪切"},
                {R.id.btn_video_cut, VedioCutActivity.class, "model"},
                {R.id.btn_video_speed, SpspeedActivity.class, "model"},
                {R.id.btn_video_to_gif, VediosizecutActivity.class, "model", true, "转Gif"},
                {R.id.btn_extract_audio, SpyptqActivity.class, "model", true},
        };
        for (Object[] route : routes) {
            main.findViewById((Integer) route[0]).performClick();
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            // The request code is read from the picker's own parameter rather than from the table,
            // so the result echoes what MainActivity actually asked for.
            int requestCode = ((MediaPickerParameter) picker.getParcelableExtra(PickerConstants.parameterKey)).getRequestCode();
            ArrayList<MediaModel> picked = new ArrayList<>();
            // Two picks let the test tell editors that get only the first model ("/media/a") from
            // those that get the whole list.
            picked.add(model("/media/a"));
            picked.add(model("/media/b"));
            // The result intent carries the request code under requestCodeKey and the list under
            // dataKey; MainActivity routes on these values.
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent()
                    .putExtra(PickerConstants.requestCodeKey, requestCode)
                    .putParcelableArrayListExtra(PickerConstants.dataKey, picked));

            Intent editor = AppRun.nextStarted();
            String tag = "request " + requestCode;
            assertEquals(tag, ((Class<?>) route[1]).getName(), editor.getComponent().getClassName());
            // Single-model editors get only the first pick under "model", while "paths" and
            // "models" editors must receive the whole list, which is compared element by element.
            if (route[2].equals("model")) {
                assertEquals(tag, "/media/a", ((MediaModel) editor.getParcelableExtra("model")).getPath());
            } else {
                assertEquals(tag, picked, editor.getParcelableArrayListExtra((String) route[2]));
            }
            if (route.length > 3) {
                // The default passed is the opposite of the expected flag, so a missing extra
                // fails the assertion; for video crop the expected value is false, the default is
                // true, and an absent extra would return true.
                assertEquals(tag, route[3], editor.getBooleanExtra("istogif", !(Boolean) route[3]));
            }
            if (route.length > 4) {
                assertEquals(tag, route[4], editor.getStringExtra("title"));
            }
        }
    }

    @Test
    public void aCancelledPickOpensNothing() {
        AdConfig.adFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_audio_cut).performClick();
        // A cancelled result carries no data intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Only the picker itself was started.
        assertEquals(MediaPickerActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Once the picker's start is consumed, no further start should be recorded, so the queue
        // must be empty.
        assertEquals(null, AppRun.nextStarted());
    }
}
