/*
 * Adds to the fixed list player a layer of scrolling texts, created by the first setPlayData call
 * whose flag is on; addDanmaku does nothing until then. Each text crosses from right to left in
 * six seconds, on one of four rows taken in turn, and removes itself at the end.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

/** The fixed list player with a danmaku layer when setPlayData's flag is on: each text scrolls across once, the user's own framed. */
public class FixzPlayView extends FixdPlayView {

    FrameLayout mDanmaku;
    /**
     * Counts the texts added so far; its remainder by 4 picks the row.
     */
    private int mRow;

    public FixzPlayView(Context context) {
        super(context);
    }

    @Override
    public void setPlayData(UZModuleContext context, UZModuleContext listener, boolean danmaku, int radius) {
        super.setPlayData(context, listener, danmaku, radius);
        // Created after super has added its views, so the layer lies above the lock button and any
        // overlays present then; later calls with the flag off keep an existing layer.
        if (danmaku && mDanmaku == null) {
            mDanmaku = new FrameLayout(getContext());
            mPlayerContainer.addView(mDanmaku, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The text enters at the right and leaves at the left in 6 s, on the next of four rows. */
    @Override
    public void addDanmaku(String text, boolean isSelf) {
        if (mDanmaku == null) {
            return;
        }
        final TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setSingleLine();
        if (isSelf) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(UZUtility.dipToPix(1), Color.YELLOW);
            t.setBackground(frame);
            t.setPadding(4, 0, 4, 0);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Rows sit at 8, 36, 64 and 92 dp, so the fifth text (mRow 4) goes back to 8 dp.
        lp.topMargin = UZUtility.dipToPix(8 + 28 * (mRow++ % 4));
        mDanmaku.addView(t, lp);
        // Measured without constraints so its width is known before layout, which sets the end
        // point fully past the left edge.
        t.measure(0, 0);
        // Starts at the layer's width, just past its right edge; a layer not yet laid out has
        // width 0.
        t.setTranslationX(mDanmaku.getWidth());
        t.animate().translationX(-t.getMeasuredWidth()).setDuration(6000).setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mDanmaku.removeView(t);
                    }
                });
    }
}
