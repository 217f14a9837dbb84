/*
 * Tests the mix screen under Robolectric. Each test opens it as a VIP with generated clips, then
 * moves its handles or presses its buttons, and checks the saved file's length or the save folder.
 * The helpers that open screens, drag handles, save and list the folder come from the join
 * screen's tests. So does their shared OPENED list, which closeAll must empty after every test.
 */
package com.obreto.zhuanhuan.activity;

import static com.obreto.zhuanhuan.activity.YppjActivityTest.drag;
import static com.obreto.zhuanhuan.activity.YppjActivityTest.names;
import static com.obreto.zhuanhuan.activity.YppjActivityTest.open;
import static com.obreto.zhuanhuan.activity.YppjActivityTest.save;
import static com.obreto.zhuanhuan.activity.YppjActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ads.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Audio mix (the join screen's layout, its own code): saved through showFullScreenAd, so as a VIP. */
@RunWith(RobolectricTestRunner.class)
public class YphhActivityTest {

    /**
     * Every test below registers and buys VIP, so the backend has to be up before the first one
     * runs.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.backend();
    }

    @Before
    public void becomeVip() {
        AdConfig.adFree = false;
        AdConfig.adsEnabled = true;
        // Ads are on and not ad-free, so the save goes through the ad gate, and the VIP bought
        // here lets it straight through; the nanoTime suffix gives each test its own account name.
        AppRun.registerAndBuyVip("mix" + System.nanoTime());
    }

    @After
    public void closeScreens() {
        YppjActivityTest.closeAll();
    }

    @Test
    public void aVipMixesBothWholeFilesIntoTheLongerLength() throws Exception {
        // Clips of 2 s and 4 s with no handle moved give 4 s, the longer length, not the 6 s sum a
        // join would give.
        Activity mix = open(YphhActivity.class, 2, 4);
        assertEquals(4.0, AppRun.duration(save(mix)), 0.2);
    }

    @Test
    public void eachHandleMapsItsPlaceOnTheTrackToATimeOfItsOwnClip() throws Exception {
        Activity mix = open(YphhActivity.class, 6, 4);
        View start2 = mix.findViewById(R.id.iv_seek_start2);
        View end2 = mix.findViewById(R.id.iv_seek_end2);
        // The second end handle sits at the far end of an untouched track, so its x serves as the
        // track length for every drag below.
        float track = end2.getX();
        // Half the track on the 6 s first clip is 3 s, shown as a 3 s start with the untouched 6 s
        // end.
        drag(mix.findViewById(R.id.iv_seek_start1), track / 2);
        assertEquals(".mp3,00:00:03-00:00:06", text(mix, R.id.tv_info1));
        // Pulling the end a whole track to the left must be stopped at the start handle's right
        // edge.
        drag(end2, -track);
        assertEquals("the end stops a handle after the start", start2.getX() + start2.getWidth(), end2.getX(), 0);
        // From that stop, moving to half the track puts the 4 s second clip's end at 2 s.
        drag(end2, track / 2 - end2.getX());
        assertEquals(".mp3,00:00:00-00:00:02", text(mix, R.id.tv_info2));

        // 3 s of the first against 2 s of the second: the longer trimmed part sets the length.
        assertEquals(3.0, AppRun.duration(save(mix)), 0.2);
    }

    @Test
    public void aFirstFileThatCannotBeCutLeavesNothingBehind() throws Exception {
        // A length of 0 makes the first clip a text file, so cutting it fails; the toast names
        // clip 1 and the save folder's names must not change.
        Activity mix = open(YphhActivity.class, 0, 2);
        Set<String> before = names();
        mix.findViewById(R.id.tv_confirm).performClick();
        AppRun.idleUntil(() -> "音频1资源不支持裁剪".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(before, names());
    }

    /** Closed while playing, the screen stops its progress ticks and releases its player. */
    @Test
    public void closingTheScreenReleasesItsPlayer() throws Exception {
        // The create listener collects a shadow for each player made after it is set, so the count
        // below shows the screen made exactly one.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open(YphhActivity.class, 2, 2).findViewById(R.id.btn_play).performClick();
        YppjActivityTest.closeAll();
        // Idling 200 ms after destroy runs any progress tick still posted, which would show up if
        // the screen had not stopped them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, players.size());
        // END is the state a shadow player reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
