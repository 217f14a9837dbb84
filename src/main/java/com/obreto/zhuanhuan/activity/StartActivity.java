/*
 * Acts as the entry screen, which either asks for privacy consent or moves straight on to
 * LauncherActivity. When PrivacyDialog.showPrivacy returns false, LauncherActivity starts at once.
 * Otherwise, declining finishes this activity and accepting opens LauncherActivity and then
 * finishes it.
 */
package com.obreto.zhuanhuan.activity;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void init() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                StartActivity.this.finish();
            }

            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
