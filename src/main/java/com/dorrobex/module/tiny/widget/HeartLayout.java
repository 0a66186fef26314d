/*
 * Turns touches on the overlay into click, double click and long click callbacks with a
 * GestureDetector, and plays a heart animation at each double tap.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrobex.sdk.tinyplayer.R;

/**
 * Lies over the video and turns taps into clicks: with double click on, a tap waits to tell a single
 * from a double tap, and a double tap shows a heart where it was; long click only when on.
 */
public class HeartLayout extends FrameLayout {

    public interface OnLikeListener {
        void onDoubleClick();

        void onClick();

        void onLongClick();
    }

    private OnLikeListener mListener;
    private boolean mDoubleClick;
    private final GestureDetector mDetector;
    private final GestureDetector.SimpleOnGestureListener mGestures = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With double click off, a click fires at once on tap up. With it on,
            // onSingleTapConfirmed fires the click after the double-tap timeout instead.
            if (!mDoubleClick && mListener != null) {
                mListener.onClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mListener != null) {
                mListener.onClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            showHeart(e.getX(), e.getY());
            if (mListener != null) {
                mListener.onDoubleClick();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mListener != null) {
                mListener.onLongClick();
            }
        }
    };

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, mGestures);
        // Double click and long click both start off until they are turned on.
        setDoubleClick(false);
        setLongClick(false);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mListener = listener;
    }

    public void setLongClick(boolean longClick) {
        mDetector.setIsLongpressEnabled(longClick);
    }

    public void setDoubleClick(boolean doubleClick) {
        mDoubleClick = doubleClick;
        // Removing the double-tap listener also stops onSingleTapConfirmed and onDoubleTap,
        // leaving onSingleTapUp to report clicks.
        mDetector.setOnDoubleTapListener(doubleClick ? mGestures : null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    private void showHeart(float x, float y) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.heart);
        // 80 dp in pixels. The margins centre the heart on the tap point.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.leftMargin = (int) x - size / 2;
        lp.topMargin = (int) y - size / 2;
        addView(heart, lp);
        // Fades out while growing to 1.5 times its size over 800 ms, then removes itself so hearts
        // do not pile up.
        heart.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(heart);
            }
        });
    }
}
