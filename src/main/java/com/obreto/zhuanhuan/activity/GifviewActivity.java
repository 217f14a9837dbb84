package com.obreto.zhuanhuan.activity;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;

/**
 * Plays the GIF saved at the "gifpath" extra.
 */
public class GifviewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gifview;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setTitle("Gif预览");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        String path = getIntent().getStringExtra("gifpath");
        // Without a path there is nothing to show, so the screen closes at once.
        if (path == null) {
            finish();
            return;
        }
        // asGif makes Glide decode and animate the file as a GIF, not as a still image.
        Glide.with(this).asGif().load(new File(path)).into((ImageView) findViewById(R.id.image_gif));
    }
}
