/*
 * Assigns LauncherActivity.mSplashContainer the FrameLayout with id splash_container found in the
 * given source view; unbind leaves the field as it is.
 */
package com.obreto.zhuanhuan.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obreto.zhuanhuan.R;

public class LauncherActivity_ViewBinding implements Unbinder {

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
