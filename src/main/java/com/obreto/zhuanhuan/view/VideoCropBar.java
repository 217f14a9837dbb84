package com.obreto.zhuanhuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop bar of the video trim screen: a strip of frames from the video with two handles dragged
 * over it. The part between the handles is the section kept, read in milliseconds of the crop
 * interval (the video's duration). Untouched, the section is the whole interval.
 */
public class VideoCropBar extends View {

    /**
     * Called while a handle is dragged, with the section's start and end in milliseconds.
     */
    public interface OnSectionChangeListener {
        void onSectionChange(long leftMs, long rightMs);
    }

    /**
     * What the current gesture drags.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint stripPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final float handleWidth;
    private final float frameLine;

    private Uri videoUri;
    /**
     * Zero until set, and then both getters return 0.
     */
    private long maxInterval;
    /** Handle positions as fractions 0..1 of the strip. */
    private float leftFraction = 0f;
    private float rightFraction = 1f;
    private int dragging = NONE;
    private float lastX;
    private OnSectionChangeListener listener;
    private final List<Bitmap> frames = new ArrayList<>();
    /**
     * Strip length in pixels the frames were loaded for; -1 forces the next load.
     */
    private int framesLoadedFor = -1;

    public VideoCropBar(Context context) {
        this(context, null);
    }

    public VideoCropBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 16 * density;
        frameLine = 2 * density;
        stripPaint.setColor(Color.DKGRAY);
        shadePaint.setColor(0x99000000);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * The video whose frames fill the strip.
     */
    public void setVideoUri(Uri uri) {
        videoUri = uri;
        // Reset so a new video loads even when the width is unchanged.
        framesLoadedFor = -1;
        loadFrames();
    }

    /**
     * Length of the whole strip in milliseconds.
     */
    public void setCropMaxInterval(long maxMs) {
        maxInterval = maxMs;
    }

    public void setOnSectionChange(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Start of the section in milliseconds.
     */
    public long getLeftSlideSecond() {
        // Example: leftFraction 0.25 of 60000 ms gives 15000.
        return Math.round(leftFraction * maxInterval);
    }

    /**
     * End of the section in milliseconds.
     */
    public long getRightSlideSecond() {
        return Math.round(rightFraction * maxInterval);
    }

    /**
     * The strip starts one handle width in, so the left handle still fits at fraction 0.
     */
    private float stripStart() {
        return handleWidth;
    }

    private float stripLength() {
        // At least 1, so the touch code never divides by zero before layout. Example: width 1000,
        // handleWidth 32 gives 936.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setVideoUri before layout loads nothing; the first real size starts the load.
        loadFrames();
    }

    /**
     * Takes as many frames as fit side by side (each as wide as the bar is high), evenly over the
     * video, on a worker thread; the strip is drawn plain until they arrive.
     */
    private void loadFrames() {
        final Uri uri = videoUri;
        final int height = getHeight();
        final int length = (int) stripLength();
        // Waits until the view is measured, and skips a length whose frames were already loaded.
        if (uri == null || height <= 0 || getWidth() <= 0 || framesLoadedFor == length) {
            return;
        }
        // Set before the thread starts, so another call at this length starts no second load.
        framesLoadedFor = length;
        // Example: length 936 and height 120 give 7 frames of 133 px; 931 px are covered and the
        // last 5 px stay strip colour.
        final int count = Math.max(1, length / height);
        final int frameWidth = Math.max(1, length / count);
        new Thread(() -> {
            List<Bitmap> loaded = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A plain path or a file URI is read by path; other schemes go through the
                // context.
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    retriever.setDataSource(uri.getPath());
                } else {
                    retriever.setDataSource(getContext(), uri);
                }
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Without duration metadata the crop interval is used instead.
                long durationMs = durationText != null ? Long.parseLong(durationText) : maxInterval;
                for (int i = 0; i < count; i++) {
                    // The middle of each slice, in microseconds: 10000 ms over 4 frames puts the
                    // first at 1250000.
                    long atUs = (long) ((i + 0.5) * durationMs / count * 1000);
                    Bitmap frame = retriever.getFrameAtTime(atUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) {
                        // The first frame that cannot be read ends the strip, which may stay
                        // partly filled.
                        break;
                    }
                    loaded.add(Bitmap.createScaledBitmap(frame, frameWidth, height, true));
                }
            } catch (RuntimeException e) {
                // An unreadable video leaves the strip plain; the handles still work.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Applied on the main thread, and dropped if another video was set in the meantime.
            post(() -> {
                if (uri.equals(videoUri)) {
                    frames.clear();
                    frames.addAll(loaded);
                    invalidate();
                }
            });
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = stripStart();
        float length = stripLength();
        float height = getHeight();
        canvas.drawRect(start, 0, start + length, height, stripPaint);
        float x = start;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
        float left = start + leftFraction * length;
        float right = start + rightFraction * length;
        // Outside the section is shaded.
        canvas.drawRect(start, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, start + length, height, shadePaint);
        // Frame lines along the section, handles on both sides of it.
        canvas.drawRect(left, 0, right, frameLine, handlePaint);
        canvas.drawRect(left, height - frameLine, right, height, handlePaint);
        // The handles lie outside the section, which is why the strip keeps a handle width free on
        // each side.
        canvas.drawRect(new RectF(left - handleWidth, 0, left, height), handlePaint);
        canvas.drawRect(new RectF(right, 0, right + handleWidth, height), handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = stripLength();
        float left = stripStart() + leftFraction * length;
        float right = stripStart() + rightFraction * length;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // The left handle lies just left of the section, the right one just right of it;
                // when they touch, the nearer side wins.
                boolean onLeft = x >= left - handleWidth && x <= left + handleWidth / 2;
                // Each hit area also reaches half a handle into the section.
                boolean onRight = x >= right - handleWidth / 2 && x <= right + handleWidth;
                if (onLeft && onRight) {
                    dragging = x < (left + right) / 2 ? LEFT : RIGHT;
                } else if (onLeft) {
                    dragging = LEFT;
                } else if (onRight) {
                    dragging = RIGHT;
                } else {
                    dragging = NONE;
                    return false;
                }
                lastX = x;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    return false;
                }
                // The move since the last event, as a fraction of the strip.
                float delta = (event.getX() - lastX) / length;
                lastX = event.getX();
                // Each handle stays inside the strip and never passes the other one.
                if (dragging == LEFT) {
                    leftFraction = Math.max(0f, Math.min(rightFraction, leftFraction + delta));
                } else {
                    rightFraction = Math.max(leftFraction, Math.min(1f, rightFraction + delta));
                }
                invalidate();
                if (listener != null) {
                    // Called on every move, so the listener gets many updates per drag.
                    listener.onSectionChange(getLeftSlideSecond(), getRightSlideSecond());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                // Other actions are consumed only while a handle is held.
                return dragging != NONE;
        }
    }
}
