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

    /**
     * The backend address must be set before the Application is created, as App reads it in
     * onCreate.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    /** The device's media store, over a folder with a tone and a clip the picker lists. */
    private static void fillMediaStore() throws Exception {
        java.io.File media = AppRun.mediaFolder();
        AppRun.tone(new java.io.File(media, "tone.mp3"), 3);
        AppRun.video(new java.io.File(media, "clip.mp4"), 3);
    }

    @Test
    public void start() throws Exception {
        // Media and WeChat are in place before the first screen starts, so the app sees them from
        // the start.
        fillMediaStore();
        AppRun.installWechat();
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = AppRun.launch(launch);
        AppRun.screenshot(start.getWindow().getDecorView(), "01-" + start.getClass().getSimpleName());
        Activity current = start;

        Dialog privacy = AppRun.latestDialog();
        // The privacy dialog is only agreed to when it shows.
        if (privacy != null && privacy.isShowing()) {
            AppRun.screenshot(privacy.getWindow().getDecorView(), "02-privacy-dialog");
            privacy.findViewById(R.id.positive).performClick();
        }
        int screen = 3;
        // Follows each screen the app starts until the main screen; each must start within 20 s.
        while (!(current instanceof MainActivity)) {
            Activity next = AppRun.launch(AppRun.awaitStarted(20000));
            System.out.println("screen: " + next.getClass().getName());
            FrameLayout splash = next.findViewById(R.id.splash_container);
            if (splash != null) {
                // A splash screen is drawn once its ad is shown or the next screen was requested,
                // whichever comes first.
                AppRun.idleUntil(() -> splash.getChildCount() > 0 || AppRun.peekStarted(), 10000);
            }
            AppRun.screenshot(next.getWindow().getDecorView(), String.format("%02d-%s", screen++, next.getClass().getSimpleName()));
            current = next;
        }
        System.out.println("reached: " + current.getClass().getName());

        // The first tool opens the media picker over the media store's files.
        current.findViewById(R.id.btn_audio_format).performClick();
        // The picker is started for a result, so its intent is taken from that queue.
        Activity picker = AppRun.launch(org.robolectric.Shadows.shadowOf(current).getNextStartedActivityForResult().intent);
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.picker_list);
        // The picker loads in the background; this waits up to 20 s for the first item.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 0, 20000);
        AppRun.screenshot(picker.getWindow().getDecorView(), String.format("%02d-%s", screen, picker.getClass().getSimpleName()));
        System.out.println("picker lists: " + list.getAdapter().getItemCount() + " audio file(s)");
    }
}
