package com.obreto.zhuanhuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.obreto.zhuanhuan.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's start command runs it (not part of the test run): the
 * Application from the manifest, then the LAUNCHER activity, agreeing to the privacy dialog, the
 * launcher's config and splash ad, up to the main screen. Each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = AppRun.launch(launch);
        AppRun.screenshot(start.getWindow().getDecorView(), "01-" + start.getClass().getSimpleName());
        Activity current = start;

        Dialog privacy = AppRun.latestDialog();
        if (privacy != null && privacy.isShowing()) {
            AppRun.screenshot(privacy.getWindow().getDecorView(), "02-privacy-dialog");
            privacy.findViewById(R.id.positive).performClick();
        }
        int screen = 3;
        while (!(current instanceof MainActivity)) {
            Activity next = AppRun.launch(AppRun.awaitStarted(20000));
            System.out.println("screen: " + next.getClass().getName());
            FrameLayout splash = next.findViewById(R.id.splash_container);
            if (splash != null) {
                AppRun.idleUntil(() -> splash.getChildCount() > 0 || AppRun.peekStarted(), 10000);
            }
            AppRun.screenshot(next.getWindow().getDecorView(), String.format("%02d-%s", screen++, next.getClass().getSimpleName()));
            current = next;
        }
        System.out.println("reached: " + current.getClass().getName());
    }
}
