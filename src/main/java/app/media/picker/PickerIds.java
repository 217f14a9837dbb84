/*
 * Gives the item layout's view ids short names; the values are the generated R.id ones, so each
 * one follows its layout.
 */
package app.media.picker;

import com.obreto.zhuanhuan.R;

/**
 * Views of the picker item layout (ItemLayouts.mediaItem).
 */
public final class PickerIds {

    public static final int image = R.id.media_image;
    public static final int duration = R.id.media_duration;
    public static final int checkBox = R.id.media_check;
    public static final int checkArea = R.id.media_check_area;
    public static final int numText = R.id.media_num_text;
    public static final int numOval = R.id.media_num_oval;
    public static final int audioIcon = R.id.media_audio_icon;

    private PickerIds() {
    }
}
