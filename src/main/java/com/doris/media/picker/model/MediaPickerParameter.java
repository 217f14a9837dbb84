/*
 * Collects the picker's options through chained setters that each return this, and carries them to
 * the picker screen as a Parcelable Intent extra. MediaPickerActivity reads the type, colours,
 * span count, min, max, earlier picks and request code through the getters. The Parcel constructor
 * and writeToParcel must list the fields in the same order. Every field has a default, so a bare
 * new MediaPickerParameter() asks for one image on a white page with four columns.
 */
package com.doris.media.picker.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import app.media.picker.PickerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * What the caller asks of the picker screen: which media, how the page looks, how many to pick,
 * what is already picked, and the request code handed back in the result.
 */
public class MediaPickerParameter implements Parcelable {

    /** 1 image, 2 video, 3 audio, as MediaModel.getType() */
    private int type = 1;
    /**
     * Column count of the grid; the screen raises values below 1 to 1.
     */
    private int spanCount = 4;
    /**
     * Read through isLightPage: true gives white page text, false gives black.
     */
    private boolean isLight;
    private int pageColor = Color.WHITE;
    private boolean statusThemeDark;
    /**
     * Handed back unchanged in the result, so a caller with several launches can tell them apart.
     */
    private int requestCode;
    private int min = 1;
    /**
     * Both default to 1, meaning exactly one pick; the screen refuses picks past max and a confirm
     * under min.
     */
    private int max = 1;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();
    private boolean showNum;
    private boolean needPreview;
    /**
     * These two hold colour resource ids, not colour values, and default to the PickerConstants
     * ones.
     */
    private int audioIconColorRes = PickerConstants.defaultAudioIconColor;
    private int numBorderColorRes = PickerConstants.defaultNumBorderColor;

    public MediaPickerParameter() {
    }

    public MediaPickerParameter image() {
        type = 1;
        return this;
    }

    public MediaPickerParameter video() {
        type = 2;
        return this;
    }

    public MediaPickerParameter audio() {
        type = 3;
        return this;
    }

    /** dark status bar with light icons */
    public MediaPickerParameter statusThemeDark() {
        statusThemeDark = true;
        return this;
    }

    public MediaPickerParameter spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    /** light text on the page */
    public MediaPickerParameter isLight(boolean isLight) {
        this.isLight = isLight;
        return this;
    }

    public MediaPickerParameter pageColor(int pageColor) {
        this.pageColor = pageColor;
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter min(int min) {
        this.min = min;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    /** media shown as already picked when the screen opens */
    public MediaPickerParameter pickerData(List<MediaModel> pickerData) {
        // Copies the list, so later changes to the caller's list do not reach the picker; a null
        // list throws NullPointerException.
        this.pickerData = new ArrayList<>(pickerData);
        return this;
    }

    public int getType() {
        return type;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public boolean isLightPage() {
        return isLight;
    }

    public int getPageColor() {
        return pageColor;
    }

    public boolean isStatusThemeDark() {
        return statusThemeDark;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public ArrayList<MediaModel> getPickerData() {
        // Returns the held list itself, not a copy, so changes through it alter the parameter.
        return pickerData;
    }

    public boolean getShowNum() {
        return showNum;
    }

    public boolean getNeedPreview() {
        return needPreview;
    }

    public int getAudioIconColorRes() {
        return audioIconColorRes;
    }

    public int getNumBorderColorRes() {
        return numBorderColorRes;
    }

    protected MediaPickerParameter(Parcel in) {
        type = in.readInt();
        spanCount = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        isLight = in.readByte() != 0;
        pageColor = in.readInt();
        statusThemeDark = in.readByte() != 0;
        requestCode = in.readInt();
        min = in.readInt();
        max = in.readInt();
        // Must stay ninth, matching writeTypedList below; the earlier picks are rebuilt through
        // MediaModel.CREATOR.
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
        showNum = in.readByte() != 0;
        needPreview = in.readByte() != 0;
        audioIconColorRes = in.readInt();
        numBorderColorRes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(spanCount);
        dest.writeByte((byte) (isLight ? 1 : 0));
        dest.writeInt(pageColor);
        dest.writeByte((byte) (statusThemeDark ? 1 : 0));
        dest.writeInt(requestCode);
        dest.writeInt(min);
        dest.writeInt(max);
        // writeTypedList also writes the list's length, which createTypedArrayList reads back
        // first.
        dest.writeTypedList(pickerData);
        dest.writeByte((byte) (showNum ? 1 : 0));
        dest.writeByte((byte) (needPreview ? 1 : 0));
        dest.writeInt(audioIconColorRes);
        dest.writeInt(numBorderColorRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaPickerParameter> CREATOR = new Creator<MediaPickerParameter>() {
        @Override
        public MediaPickerParameter createFromParcel(Parcel in) {
            return new MediaPickerParameter(in);
        }

        @Override
        public MediaPickerParameter[] newArray(int size) {
            return new MediaPickerParameter[size];
        }
    };
}
