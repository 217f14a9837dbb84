/*
 * Holds one fixed list of MIME strings per media kind for the media store queries.
 */
package com.doris.media.picker.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MIME types the loaders ask the media store for when the caller names none.
 */
public final class MediaMimeType {

    /**
     * Unmodifiable: add or set throws UnsupportedOperationException, so copy the list before
     * extending it.
     */
    public static final List<String> IMAGE_DEFAULT = Collections.unmodifiableList(Arrays.asList(
            "image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp"));

    /**
     * The same rule holds for the video list and the audio list below.
     */
    public static final List<String> VIDEO_DEFAULT = Collections.unmodifiableList(Arrays.asList(
            "video/mp4", "video/3gpp", "video/x-matroska", "video/webm", "video/quicktime",
            "video/x-msvideo", "video/avi", "video/x-flv", "video/x-ms-wmv", "video/mpeg"));

    public static final List<String> AUDIO_DEFAULT = Collections.unmodifiableList(Arrays.asList(
            "audio/mpeg", "audio/mp4", "audio/x-m4a", "audio/aac", "audio/wav", "audio/x-wav",
            "audio/flac", "audio/ogg", "audio/amr", "audio/3gpp", "audio/x-ms-wma"));

    private MediaMimeType() {
    }
}
