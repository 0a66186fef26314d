package com.dorrobex.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Builds the video lists of the module calls from their `data` arrays, and encodes screenshots. */
public class ModuleUtil {

    /** The fixed list player's items, read as updateDataAtIndex reads one. */
    public static List<VideoInfoModel> getfixdList(UZModuleContext context) {
        return getList(context, false);
    }

    /** The feed's items: those of the fixed list with their user info and music. */
    public static List<VideoInfoModel> getdbList(UZModuleContext context) {
        return getList(context, true);
    }

    /** The items put before the feed's first one, read as getdbList reads them. */
    public static List<VideoInfoModel> getdbzList(UZModuleContext context) {
        // Read exactly as getdbList reads them.
        return getdbList(context);
    }

    private static List<VideoInfoModel> getList(UZModuleContext context, boolean feed) {
        List<VideoInfoModel> list = new ArrayList<>();
        // No "data" array gives an empty list.
        JSONArray data = context.asJSONObject().optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            VideoInfoModel model = toModel(context, item);
            if (feed) {
                // An item without userInfo keeps the model's empty object, while music is set even
                // when missing (null).
                JSONObject userInfo = item.optJSONObject("userInfo");
                if (userInfo != null) {
                    model.setUserInfo(userInfo);
                }
                model.setMusic(item.optJSONObject("music"));
            }
            list.add(model);
        }
        return list;
    }

    private static VideoInfoModel toModel(UZModuleContext context, JSONObject item) {
        String url = item.optString("url", "");
        // Only "widget…" paths are resolved to real paths; other urls are kept as given.
        if (url.startsWith("widget")) {
            url = context.makeRealPath(url);
        }
        // hb is always false here; missing strings become "" and a missing screenScale 0.
        return new VideoInfoModel(item.optString("title", ""), item.optString("thumb", ""), url, false,
                item.optInt("screenScale", 0), item.optString("index", ""), item.optString("vid", ""),
                item.optString("uid", ""));
    }

    public static String base64String(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // PNG is lossless, so the quality value has no effect. NO_WRAP keeps the base64 on one
            // line for the JSON string.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
