// Stand-in for the MusicSpectrumBar library's view: a row of fixed-height bars, where the bars
// up to the current play position (setCurrent, a percent) are drawn in the highlight colour.
package com.caesar.musicspectrumbarlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicSpectrumBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int current;

    public MusicSpectrumBar(Context context) {
        this(context, null);
    }

    public MusicSpectrumBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Sets the play position as a percent (0..100) of the track. */
    public void setCurrent(int percent) {
        current = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float barWidth = 3 * density;
        float gap = 2 * density;
        int count = (int) ((width + gap) / (barWidth + gap));
        if (count <= 0 || height <= 0) {
            return;
        }
        float playedX = left + width * current / 100f;
        float cy = top + height / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (barWidth + gap);
            // A fixed wave shape, so the bar looks like a spectrum without decoding the audio.
            float level = 0.25f + 0.75f * Math.abs((float) (Math.sin(i * 0.7) * Math.cos(i * 0.23)));
            float half = height * level / 2f;
            paint.setColor(x + barWidth / 2f <= playedX ? Color.rgb(0xFF, 0x8A, 0x00) : Color.LTGRAY);
            canvas.drawRect(x, cy - half, x + barWidth, cy + half, paint);
        }
    }
}
