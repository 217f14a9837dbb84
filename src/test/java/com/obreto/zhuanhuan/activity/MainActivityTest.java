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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int AUDIO = 3;
    private static final int VIDEO = 2;

    @Test
    public void theSettingsIconOpensMine() {
        AdConfig.adFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_bar_left_image).performClick();
        assertEquals(MineActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachToolOpensThePickerWithItsRequestCodeAndLimits() {
        AdConfig.adFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
            MediaPickerParameter parameter = picker.getParcelableExtra(PickerConstants.parameterKey);
            String tag = "request " + tool[1];
            assertEquals(tag, tool[1], parameter.getRequestCode());
            assertEquals(tag, tool[2], parameter.getType());
            assertEquals(tag, tool[3], parameter.getMin());
            assertEquals(tag, tool[4], parameter.getMax());
        }
    }
}
