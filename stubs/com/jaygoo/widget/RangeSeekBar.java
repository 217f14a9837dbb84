// Stand-in for the RangeSeekBar library's view, as the speed screen uses it: one thumb on a
// 0..100 track with 6 steps (stops at 0, 16.7, 33.3, 50, 66.7, 83.3, 100); the thumb snaps to the
// nearest stop when set or dragged. Draws a plain track, stop marks and a round thumb.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps one thumb value, snapped to seven stops on a fixed 0..100 scale, which setProgress, touch
 * handling and onDraw all share; setProgress, a touch or a drag all snap to the nearest stop (40
 * becomes 33.3). Here the range and step count are constants and the layout attributes are
 * ignored, whereas the library reads its range, steps and mode from attributes and can show two
 * thumbs.
 */
public class RangeSeekBar extends View {

    private static final float MIN = 0f;
    private static final float MAX = 100f;
    private static final int STEPS = 6;

    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Moves the thumb to the stop nearest {@code value}. */
    public void setProgress(float value) {
        leftSeekBar.progress = snap(value);
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    private static float snap(float value) {
        float clamped = Math.max(MIN, Math.min(MAX, value));
        float step = (MAX - MIN) / STEPS;
        return MIN + Math.round((clamped - MIN) / step) * step;
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float xOf(float value) {
        return trackLeft() + (trackRight() - trackLeft()) * (value - MIN) / (MAX - MIN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (2 * thumbRadius() + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = xOf(leftSeekBar.progress);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
        canvas.drawLine(trackLeft(), cy, thumbX, cy, paint);
        paint.setColor(Color.GRAY);
        for (int i = 0; i <= STEPS; i++) {
            canvas.drawCircle(xOf(MIN + (MAX - MIN) * i / STEPS), cy, 3 * density, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, cy, thumbRadius(), paint);
        paint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        canvas.drawCircle(thumbX, cy, thumbRadius(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb jumps to the touched stop
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = trackRight() - trackLeft();
                if (width > 0) {
                    setProgress(MIN + (event.getX() - trackLeft()) / width * (MAX - MIN));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The thumb of the bar. */
    public static class SeekBar {

        float progress = MIN;

        /** The thumb's progress, on the bar's 0..100 scale. */
        public float getProgress() {
            return progress;
        }
    }
}
