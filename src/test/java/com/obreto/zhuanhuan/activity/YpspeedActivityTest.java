package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class YpspeedActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @Test
    public void aVipSavesTheAudioAtTheChosenTempo() throws Exception {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        AppRun.registerAndBuyVip("speed" + System.nanoTime());
        File input = AppRun.tone(new File(Files.createTempDirectory("in").toFile(), "tone.mp3"), 6);

        YpspeedActivity speed = Robolectric.buildActivity(YpspeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YpspeedActivity.class).putExtra("model", AppRun.model(input))).setup().get();
        ((RadioButton) speed.findViewById(R.id.speed_1_5)).setChecked(true);
        speed.findViewById(R.id.top_bar_right_text).performClick();
        TextView savePath = speed.findViewById(R.id.text_save_path);
        AppRun.idleUntil(() -> savePath.getText().toString().startsWith("保存地址："), 30000);

        File output = new File(savePath.getText().toString().substring("保存地址：".length()));
        assertTrue(output.exists());
        assertEquals(4.0, AppRun.duration(output), 0.2);
    }
}
