package app.media.picker;

import com.obreto.zhuanhuan.R;

/**
 * Item layouts of the picker lists.
 */
public final class ItemLayouts {

    /** one media row: see PickerIds for the views it holds */
    public static final int mediaItem = R.layout.item_media_picker;

    /**
     * Holds constants only and is not meant to be instantiated.
     */
    private ItemLayouts() {
    }
}
