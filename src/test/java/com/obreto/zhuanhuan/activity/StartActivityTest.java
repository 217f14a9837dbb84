/*
 * Tests of the first-start privacy consent flow. StartActivity shows a PrivacyDialog until the
 * "first" flag in the "LuckyPrivacy" preferences is cleared. Declining finishes the screen, starts
 * nothing and leaves the flag set, so the dialog returns on the next start. Agreeing clears the
 * flag and opens LauncherActivity. A later start then shows no dialog and goes straight to the
 * launcher.
 */
package com.obreto.zhuanhuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.view.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private SharedPreferences privacyPrefs() {
        // A missing "first" key is read with default true, meaning consent has not been given yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
    }

    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void decliningClosesTheAppAndKeepsTheDialogForTheNextStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = showingDialog();
        assertTrue(dialog instanceof PrivacyDialog);

        dialog.findViewById(R.id.negtive).performClick();

        assertTrue(start.isFinishing());
        assertFalse(dialog.isShowing());
        // Null here means the decline started no further activity.
        assertNull(AppRun.nextStarted());
        assertTrue(privacyPrefs().getBoolean("first", true));

        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(showingDialog() instanceof PrivacyDialog);
    }

    @Test
    public void agreeingStoresConsentAndOpensTheLauncherAndTheNextStartSkipsTheDialog() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        showingDialog().findViewById(R.id.positive).performClick();

        assertFalse(privacyPrefs().getBoolean("first", true));
        assertTrue(start.isFinishing());
        Intent next = AppRun.nextStarted();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());

        // Clears the record of earlier dialogs, so that showingDialog sees only a dialog shown by
        // the second start.
        ShadowDialog.reset();
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(showingDialog());
        assertTrue(second.isFinishing());
        assertEquals(LauncherActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }
}
