/*
 * Carries one media file's path, name, size, duration, dimensions and last-modified value between
 * the loaders, the picker adapter and callers, and across Intents as a Parcelable. equals and
 * hashCode both use the path alone. So indexOf, contains and hash-based collections treat two rows
 * with the same path as one media, whatever their other fields hold.
 */
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One audio, video or image file as the picker loaders read it from the media store. Two models
 * are the same media when their paths are equal, so a preselection handed back to the picker
 * matches the freshly loaded rows.
 */
public class MediaModel implements Parcelable {

    /** type: 1 image, 2 video, 3 audio */
    private int type = 1;
    /**
     * Defaults to empty, so two models whose path was never set are equal to each other.
     */
    private String path = "";
    private String name = "";
    private long size;
    private String sizeTransform = "";
    /**
     * Like size, width and height, this stays 0 until a loader sets it.
     */
    private long duration;
    private String durationTransform = "";
    private int width;
    private int height;
    private long lastModifed;

    public MediaModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in the
     * same place in both, or every later field reads the wrong bytes.
     */
    protected MediaModel(Parcel in) {
        type = in.readInt();
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        sizeTransform = in.readString();
        duration = in.readLong();
        durationTransform = in.readString();
        width = in.readInt();
        height = in.readInt();
        lastModifed = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(sizeTransform);
        dest.writeLong(duration);
        dest.writeString(durationTransform);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(lastModifed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds models from Intent extras, such as the picker's result list and the parameter's
     * earlier picks.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeTransform() {
        return sizeTransform;
    }

    public void setSizeTransform(String sizeTransform) {
        this.sizeTransform = sizeTransform;
    }

    /** in milliseconds, as the media store's DURATION column */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationTransform() {
        return durationTransform;
    }

    public void setDurationTransform(String durationTransform) {
        this.durationTransform = durationTransform;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLastModifed() {
        return lastModifed;
    }

    public void setLastModifed(long lastModifed) {
        this.lastModifed = lastModifed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaModel)) return false;
        // Objects.equals makes a null path, which readString can return, equal only to another
        // null path.
        return Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal models always get equal hash codes.
        return Objects.hashCode(path);
    }
}
