/*
 * Shows one line that scrolls as a marquee, forever, while the view is selected; startScroll and
 * stopScroll switch that state.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** One line of text that scrolls across while started. */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void startScroll() {
        // A marquee ellipsize runs only while the TextView is selected.
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
    }
}
