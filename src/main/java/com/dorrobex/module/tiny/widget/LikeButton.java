/*
 * Keeps the liked flag in the view's selected state, which picks the icon from a state list, and
 * reports each tap to the listener.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A toggle: a tap likes or unlikes (shown as the selected state) and tells the OnLikeListener. */
public class LikeButton extends ImageView {

    public interface OnLikeListener {
        void liked();

        void unLiked();
    }

    private OnLikeListener mListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told after the state flips, so it sees the new value.
                setLiked(!isSelected());
                if (mListener != null) {
                    if (isSelected()) {
                        mListener.liked();
                    } else {
                        mListener.unLiked();
                    }
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mListener = listener;
    }

    /**
     * Changes the state and icon without calling the listener.
     */
    public void setLiked(boolean liked) {
        setSelected(liked);
    }

    public boolean getIsLike() {
        return isSelected();
    }

    /** The icons when not liked and when liked. */
    public void setIcon(Bitmap normal, Bitmap liked) {
        StateListDrawable icon = new StateListDrawable();
        // The selected entry is added first because a StateListDrawable uses the first matching
        // state. The empty state set matches any state.
        icon.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(getResources(), liked));
        icon.addState(new int[0], new BitmapDrawable(getResources(), normal));
        setImageDrawable(icon);
    }

    /** The icon is centred at this size in the button's laid out width. */
    public void setIconSizePx(int size) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Padding centres the icon using the width from the layout params, so those must be set
        // first. For example, width 120 with size 80 gives 20 px on each side. WRAP_CONTENT or
        // MATCH_PARENT are negative, so they give no padding.
        int pad = lp != null && lp.width > size ? (lp.width - size) / 2 : 0;
        setPadding(pad, pad, pad, pad);
    }
}
