package com.obreto.zhuanhuan.activity;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.doris.media.picker.model.MediaModel;
import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdBaseActivity;
import com.obreto.zhuanhuan.util.FileUtils;
import com.obreto.zhuanhuan.util.TimeUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.media.picker.util.MediaUtils;

/**
 * Audio speed: the picked audio ("model" extra) is saved at the chosen speed, its pitch kept
 * (ffmpeg's atempo). Saving goes through the full-screen ad flow; the work starts in onContinue.
 */
public class YpspeedActivity extends AdBaseActivity {

    private MediaModel mediaModel;
    /**
     * Set when a save starts, before ffmpeg has finished writing it.
     */
    private String outputPath = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ypspeed;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setTitle("音频变速");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        mediaModel = getIntent().getParcelableExtra("model");
        // Without the picked audio there is nothing to process, so the screen closes.
        if (mediaModel == null) {
            finish();
            return;
        }
        topBar.addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener(v -> showFullScreenAd());
        ((TextView) findViewById(R.id.text_name)).setText(mediaModel.getName());
        ((TextView) findViewById(R.id.text_duration)).setText(TimeUtils.formatDuration((int) mediaModel.getDuration()));
        showBannerAd((FrameLayout) findViewById(R.id.banner_container));
    }

    @Override
    protected void onContinue() {
        super.onContinue();
        // Posted so the work starts after the ad flow's own UI work.
        findViewById(R.id.top_bar).post(this::changeSpeed);
    }

    /**
     * The checked speed button's tag is the tempo factor, e.g. "1.5" plays one and a half times
     * as fast, so a 6 s audio becomes 4 s.
     */
    private void changeSpeed() {
        RadioGroup speedGroup = findViewById(R.id.speed_group);
        // The tag goes straight into the atempo filter, so each speed button's tag must be a
        // number atempo accepts.
        String tempo = String.valueOf(findViewById(speedGroup.getCheckedRadioButtonId()).getTag());
        showLoadingTip("变速中");
        // The output keeps the source's suffix, so ffmpeg writes the same container type.
        String path = App.getContext().getSaveDir() + "/" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModel.getName());
        outputPath = path;
        // -y overwrites an existing file of that name; -vn drops any video or cover-art stream so
        // only audio is written.
        String[] cmd = {"ffmpeg", "-y", "-i", mediaModel.getPath(), "-vn", "-filter:a", "atempo=" + tempo, path};
        // runCmd blocks until ffmpeg ends, so it runs off the main thread.
        new Thread(() -> FFmpegCommand.runCmd(cmd, createCallback(path))).start();
    }

    private CommonCallBack createCallback(String path) {
        return new CommonCallBack() {
            @Override
            public void onComplete() {
                // ffmpeg calls back on its worker thread, while the dialog, toast and views need
                // the main thread.
                runOnUiThread(() -> {
                    dismissTipDialog();
                    Toast.makeText(YpspeedActivity.this, "变速成功", Toast.LENGTH_SHORT).show();
                    MediaUtils.scanFile(activity, path);
                    TextView savePath = findViewById(R.id.text_save_path);
                    savePath.setText("保存地址：" + path);
                    // The save path becomes tappable only after a successful run.
                    savePath.setOnClickListener(v -> App.getContext().openFile(path));
                });
            }

            @Override
            public void onError(int code, String msg) {
                Log.d("FFmpegCmd", "onError " + code + " " + msg);
                runOnUiThread(() -> {
                    dismissTipDialog();
                    // A failed run may leave a partial file behind, so it is deleted.
                    FileUtils.deleteFile(path);
                    Toast.makeText(YpspeedActivity.this, "资源不支持变速", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> {
                    dismissTipDialog();
                    // Same cleanup as on error: the partial output is removed.
                    FileUtils.deleteFile(path);
                    Toast.makeText(YpspeedActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
                });
            }
        };
    }
}
