/*
 * Robolectric tests of the media picker. Before each test, ffmpeg writes three tones and one short
 * clip into a fresh media-store folder. Each test opens the picker through the same contract the
 * app uses, drives the main looper until the list fills, and lays the list out so its rows exist.
 * It then taps rows by file path and reads the result back through that contract, covering
 * filtering by media kind, the order and request code of the picks, the minimum and maximum
 * counts, and backing out.
 */
package app.media.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.obreto.zhuanhuan.AppRun;
import com.obreto.zhuanhuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    private File tone1;
    private File tone2;
    private File tone3;
    private File clip;

    @Before
    public void makeMedia() throws Exception {
        File dir = AppRun.mediaFolder();
        tone1 = AppRun.tone(new File(dir, "one.mp3"), 2);
        tone2 = AppRun.tone(new File(dir, "two.wav"), 3);
        tone3 = AppRun.tone(new File(dir, "three.m4a"), 2);
        clip = AppRun.video(new File(dir, "clip.mp4"), 2);
    }

    /**
     * One contract builds the launch intent and parses the result, so both sides use the same
     * intent format.
     */
    private final MediaPickerContract contract = new MediaPickerContract();

    private MediaPickerActivity open(MediaPickerParameter parameter) {
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), parameter)).setup().get();
        RecyclerView list = picker.findViewById(R.id.picker_list);
        // The adapter is empty until the picker's loaders deliver, so the main looper is run for
        // up to 20 s until rows appear.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 0, 20000);
        // A fixed 720 by 4000 layout gives every listed row a view holder;
        // findViewHolderForAdapterPosition in tap returns null for rows that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return picker;
    }

    private static List<String> listedPaths(MediaPickerActivity picker) {
        RecyclerView list = picker.findViewById(R.id.picker_list);
        List<String> paths = new ArrayList<>();
        for (MediaModel media : ((app.media.picker.adapter.BaseMediaAdapter) list.getAdapter()).getData()) {
            paths.add(media.getPath());
        }
        return paths;
    }

    private static void tap(MediaPickerActivity picker, String path) {
        RecyclerView list = picker.findViewById(R.id.picker_list);
        // A path that is not listed gives index -1, so there is no view holder and the tap throws.
        int position = listedPaths(picker).indexOf(path);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.media_image).performClick();
    }

    private MediaPickerResult confirm(MediaPickerActivity picker) {
        picker.findViewById(R.id.picker_confirm).performClick();
        // The shadow keeps the result code and intent the picker set, which parseResult turns back
        // into a MediaPickerResult.
        return contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void anAudioToolListsOnlyAudioAndAVideoToolOnlyVideo() {
        List<String> audio = listedPaths(open(new MediaPickerParameter().audio().requestCode(1003)));
        assertEquals(3, audio.size());
        assertTrue(audio.containsAll(List.of(tone1.getPath(), tone2.getPath(), tone3.getPath())));

        assertEquals(List.of(clip.getPath()), listedPaths(open(new MediaPickerParameter().video().requestCode(1007))));
    }

    @Test
    public void pickingReturnsTheChosenModelsUnderTheCallersRequestCode() {
        // tone2 is tapped before tone1, and the asserts show that the result keeps tap order.
        // tone2 was made 3 s long, so its duration is 3000 ms give or take 100.
        MediaPickerActivity picker = open(new MediaPickerParameter().audio().requestCode(1004).min(2).max(2));
        tap(picker, tone2.getPath());
        tap(picker, tone1.getPath());

        MediaPickerResult result = confirm(picker);

        assertTrue(result.isPicker());
        assertEquals(1004, result.getRequestCode());
        assertEquals(tone2.getPath(), result.getFirst().getPath());
        assertEquals(tone1.getPath(), result.getData().get(1).getPath());
        assertEquals(3000, result.getFirst().getDuration(), 100);
    }

    @Test
    public void tooFewPicksAreRefusedAndAPickPastTheMaximumIsNotAdded() {
        MediaPickerActivity picker = open(new MediaPickerParameter().audio().requestCode(1005).min(2).max(2));
        tap(picker, tone1.getPath());
        // One pick under a minimum of 2 is refused: a toast appears and the picker stays open.
        picker.findViewById(R.id.picker_confirm).performClick();
        assertFalse(picker.isFinishing());
        assertEquals("请至少选择2个文件", ShadowToast.getTextOfLatestToast());

        tap(picker, tone2.getPath());
        // This third pick would pass the maximum of 2, so it only raises a toast, and confirming
        // returns the two earlier picks.
        tap(picker, tone3.getPath());
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        assertEquals(2, confirm(picker).getData().size());
    }

    @Test
    public void backingOutReturnsNoPick() {
        MediaPickerActivity picker = open(new MediaPickerParameter().video().requestCode(1002).max(9));
        tap(picker, clip.getPath());
        // Backing out after a pick gives RESULT_CANCELED; the parsed result is not a pick, yet its
        // data list is still non-null.
        picker.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        MediaPickerResult result = contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(result.isPicker());
        assertNotNull(result.getData());
    }
}
