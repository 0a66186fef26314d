package com.dorrobex.module.tiny.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** Reads a view's place from a module call: x, y, w and h in px, w and h defaulting to the screen. */
public class JsParamsUtil {

    /**
     * Stateless, so one shared instance serves every call.
     */
    private static final JsParamsUtil INSTANCE = new JsParamsUtil();

    public static JsParamsUtil getInstance() {
        return INSTANCE;
    }

    public int x(UZModuleContext moduleContext) {
        // Missing x or y means 0.
        return moduleContext.optInt("x", 0);
    }

    public int y(UZModuleContext moduleContext) {
        return moduleContext.optInt("y", 0);
    }

    /**
     * Missing w or h means the full screen size in px, taken from this context's display metrics.
     */
    public int w(UZModuleContext moduleContext, Context context) {
        return moduleContext.optInt("w", metrics(context).widthPixels);
    }

    public int h(UZModuleContext moduleContext, Context context) {
        return moduleContext.optInt("h", metrics(context).heightPixels);
    }

    private DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
