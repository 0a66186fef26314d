package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The music icon of a slide. */
public class MusicalNoteLayout extends SmartImageView {

    public MusicalNoteLayout(Context context, AttributeSet attrs) {
        // Adds nothing, so the icon loads as in SmartImageView.
        super(context, attrs);
    }
}
