package app.media.picker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;

import java.util.ArrayList;

/**
 * A media list that keeps the picked items, in the order they were picked.
 */
public abstract class BaseMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    protected final MediaPickerParameter parameter;
    protected final MediaPickerListener listener;
    /**
     * This list is kept apart from the listed rows, so setList replaces the rows without touching
     * the picks. The screen refills it before each setList.
     */
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();

    public BaseMediaAdapter(MediaPickerParameter parameter, MediaPickerListener listener, int layoutResId) {
        super(layoutResId, new ArrayList<>());
        this.parameter = parameter;
        this.listener = listener;
    }

    /** the picked items; the subclass adds and removes through this list */
    public ArrayList<MediaModel> selectedItems() {
        // This is the live list, not a copy. Callers that keep it past the current step must copy
        // it.
        return selectedItems;
    }

    /** adapter position of the media, -1 when it is not listed */
    public int position(MediaModel media) {
        return getItemPosition(media);
    }

    /** adapter position of the first picked media, -1 when none is picked */
    public int selectedPosition() {
        // The first entry is the earliest pick still held. The result is -1 when that pick is not
        // among the listed rows.
        return selectedItems.isEmpty() ? -1 : position(selectedItems.get(0));
    }
}
