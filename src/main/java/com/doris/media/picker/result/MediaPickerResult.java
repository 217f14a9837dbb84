package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

/**
 * What the picker screen hands back: whether something was picked, the caller's request code and
 * the picked media in the order they were chosen.
 */
public class MediaPickerResult {

    /**
     * This is false when the screen was left without confirming.
     */
    private final boolean isPicker;
    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(boolean isPicker, int requestCode, ArrayList<MediaModel> data) {
        this.isPicker = isPicker;
        this.requestCode = requestCode;
        // A null list becomes an empty one, so getData and getFirst never meet null.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public boolean isPicker() {
        return isPicker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }

    /** the first picked media, or null when none was picked */
    public MediaModel getFirst() {
        return data.isEmpty() ? null : data.get(0);
    }
}
