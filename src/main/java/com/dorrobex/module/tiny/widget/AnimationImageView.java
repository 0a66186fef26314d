/*
 * Draws the avatar with a round border of the set width and colour, and pulses it with a repeating
 * scale animation while setEnablePlay is on.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** The avatar: a round border, and a pulse while the user is live (setEnablePlay). */
public class AnimationImageView extends SmartImageView {

    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorder.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int width) {
        mBorder.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorder.setColor(color);
        invalidate();
    }

    public void setEnablePlay(boolean enable) {
        if (!enable) {
            clearAnimation();
        } else if (getAnimation() == null) {
            // Scales from full size down to 90 percent around the centre. A reverse repeat of 600
            // ms makes each pulse last 1.2 s.
            ScaleAnimation pulse = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(600);
            pulse.setRepeatCount(Animation.INFINITE);
            pulse.setRepeatMode(Animation.REVERSE);
            startAnimation(pulse);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = mBorder.getStrokeWidth();
        if (w > 0) {
            // The oval is inset by half the stroke width so the stroke stays inside the view and
            // is not clipped.
            canvas.drawOval(w / 2, w / 2, getWidth() - w / 2, getHeight() - w / 2, mBorder);
        }
    }
}
