package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

/** The full-screen feed view the module shows (dbPlay, zbPlay). */
public abstract class FullBaseView extends FrameLayout {

    /** Receives every user action and player state of a slide as a JSONObject with a "code". */
    public interface OnActionListener {
        void onClick(JSONObject ret);
    }

    public FullBaseView(Context context) {
        super(context);
    }
}
