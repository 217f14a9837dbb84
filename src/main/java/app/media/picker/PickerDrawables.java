/*
 * Resource ids of the picked and unpicked audio icons shown on picker items.
 */
package app.media.picker;

import com.obreto.zhuanhuan.R;

/**
 * Icons of the picker items.
 */
public final class PickerDrawables {

    public static final int audioSelected = R.drawable.picker_audio_selected;
    public static final int audioUnselected = R.drawable.picker_audio_unselected;

    private PickerDrawables() {
    }
}
