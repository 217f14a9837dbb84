package com.obreto.zhuanhuan.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows the app's name, installed version and company.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setTitle("关于我们");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.text_app_name)).setText(R.string.app_name);
        String versionName;
        try {
            // Flags 0: only the version name is read.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; should the lookup fail, the label still
            // shows, with no number.
            versionName = "";
        }
        ((TextView) findViewById(R.id.text_version)).setText("版本号：" + versionName);
        ((TextView) findViewById(R.id.text_company)).setText(R.string.companyname);
    }
}
