/*
 * Covers the video with a colour or a bitmap until playback begins.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The cover over the video until it plays. */
public class CoverImageView extends ImageView {

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setMyBackgroundImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
