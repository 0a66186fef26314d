package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/** The follow button: a LikeButton (liked = following) with one icon. */
public class FocusButton extends LikeButton {

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null icon keeps the current one. */
    public void setIcon(Bitmap icon) {
        if (icon != null) {
            // This replaces LikeButton's state list, so both states show this icon.
            setImageBitmap(icon);
        }
    }
}
