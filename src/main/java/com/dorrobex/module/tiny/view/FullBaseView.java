/*
 * Base of the module's full-screen feed views. It holds the single action listener that subclasses
 * report through, and it declares every call the module makes on a feed: data, styles, components,
 * user info, hongbao controls, playback and full screen. Subclasses supply all of this behaviour;
 * this class itself only stores the listener and builds code/text events.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The full-screen feed view the module shows (dbPlay, zbPlay). */
public abstract class FullBaseView extends FrameLayout {

    /** Receives every user action and player state of a slide as a JSONObject with a "code". */
    public interface OnActionListener {
        void onClick(JSONObject ret);
    }

    /**
     * Null until setOnActionListener is called; send drops events while it is null.
     */
    protected OnActionListener mListener;

    public FullBaseView(Context context) {
        super(context);
    }

    public void setOnActionListener(OnActionListener listener) {
        // Replaces any earlier listener, so only the last one set receives events.
        mListener = listener;
    }

    /** Sends {code, text} to the listener. */
    protected void send(int code, String text) {
        if (mListener != null) {
            try {
                // A JSONException while building the event drops it instead of throwing.
                mListener.onClick(new JSONObject().put("code", code).put("text", text));
            } catch (JSONException ignored) {
            }
        }
    }

    /** The feed from the call's options; live: one live stream from "url". */
    public abstract void setData(UZModuleContext context, boolean live);

    public abstract void addDataAfter(List<VideoInfoModel> list);

    public abstract void addDataBefore(List<VideoInfoModel> list);

    public abstract void updateDataAtIndex(int index, String url);

    public abstract void updateStyles(JSONArray styles, UZModuleContext context) throws JSONException;

    public abstract void addStyle(JSONObject style, UZModuleContext context) throws JSONException;

    public abstract void addComponent(JSONObject component, UZModuleContext context) throws JSONException;

    public abstract void updateUserInfo(JSONObject userInfo);

    /** 1 start, 2 pause, 3 stop, 4 reload. */
    public abstract void hongbaoAction(int action);

    public abstract void setHBProgress(int progress);

    public abstract void stopFresh();

    public abstract void next();

    public abstract void prev();

    public abstract void playIndex(int index);

    public abstract void start();

    public abstract void pause();

    public abstract void replay();

    public abstract void stop();

    public abstract void seekTo(long position);

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract int[] getVideoSize();

    public abstract JSONObject getCurrentItem();

    public abstract Bitmap doScreenShot();

    public abstract void setVolume(float volume);

    public abstract void setMuted(boolean muted);

    public abstract void setSpeed(float speed);

    public abstract boolean isFull();

    public abstract void startFullScreen();

    public abstract void stopFullScreen();
}
