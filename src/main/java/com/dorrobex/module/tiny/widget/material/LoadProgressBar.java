/*
 * Draws a thin bar in one colour: a fill as wide as the progress, out of 1000, or a sliding
 * segment redrawn every frame while indeterminate.
 */
package com.dorrobex.module.tiny.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar: the progress (0 to 1000) drawn in the bar colour, or a running segment while
 * indeterminate. setBackgroundColor sets the bar colour.
 */
public class LoadProgressBar extends View {

    private final Paint mPaint = new Paint();
    private int mProgress;
    private boolean mIndeterminate;

    public LoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Changes the bar colour only, not the view background.
        mPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        mIndeterminate = false;
        mProgress = progress;
        invalidate();
    }

    public void startIndeterminate() {
        mIndeterminate = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        if (mIndeterminate) {
            // A half-width segment centred at x moves across the bar once a second. For example,
            // with w 1000 at 250 ms, x is 250 and the segment runs from 0 to 500.
            float x = w * (SystemClock.uptimeMillis() % 1000) / 1000f;
            canvas.drawRect(x - w / 4f, 0, x + w / 4f, getHeight(), mPaint);
            // Asks for the next frame, so the animation runs until setProgress turns indeterminate
            // off.
            postInvalidateOnAnimation();
        } else {
            // Progress 500 fills half the width.
            canvas.drawRect(0, 0, w * mProgress / 1000f, getHeight(), mPaint);
        }
    }
}
