package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/** A custom component: an image placed by setImageRect and a label, over a rounded, bordered background. */
public class ImageTextButton extends FrameLayout {

    private final SmartImageView mImage;
    private final TextView mText;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int mStrokeWidth, mStrokeColor;

    public ImageTextButton(Context context) {
        super(context);
        mImage = new SmartImageView(context);
        addView(mImage);
        mText = new TextView(context);
        // Added after the image, so the text is drawn above it and fills the button.
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The image from an http url or a file path. */
    public void setBackground(String url) {
        mImage.setImageUrl(url);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextSize(int size) {
        mText.setTextSize(size);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public TextView getTextView() {
        return mText;
    }

    /** The background colour at alpha 0..1; a component draws no progress, so processColor is not used. */
    public void setBackgroundColor(String color, float alpha, String processColor) {
        mBackground.setColor(Color.parseColor(color));
        // Alpha 0..1 maps to 0..255; for example, 0.5 gives 127.
        mBackground.setAlpha((int) (alpha * 255));
        // The view's own setBackground. Later radius and stroke calls change this same drawable.
        setBackground(mBackground);
    }

    public void setRadius(int radius) {
        mBackground.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        // setStroke needs width and colour together. Both are kept so that either setter keeps the
        // other's last value.
        mStrokeWidth = width;
        mBackground.setStroke(mStrokeWidth, mStrokeColor);
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        mBackground.setStroke(mStrokeWidth, mStrokeColor);
    }

    /** x, y, w, h in dp within the button. */
    public void setImageRect(JSONObject rect) {
        // Missing keys count as 0.
        LayoutParams lp = new LayoutParams(UZUtility.dipToPix(rect.optInt("w", 0)), UZUtility.dipToPix(rect.optInt("h", 0)));
        lp.leftMargin = UZUtility.dipToPix(rect.optInt("x", 0));
        lp.topMargin = UZUtility.dipToPix(rect.optInt("y", 0));
        mImage.setLayoutParams(lp);
    }
}
