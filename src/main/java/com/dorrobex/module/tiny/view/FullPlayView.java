/*
 * Runs a vertical video feed with one VideoView for the current item and a FullSlideView overlay
 * bound to that item. setData fills the list, and addData keeps mIndex on the same item when more
 * items are inserted. show is the single place that switches items: it releases the player, sets
 * the url, rebinds the slide and starts playback. Vertical drags are taken from child views in
 * onInterceptTouchEvent and turned into next, prev or a refresh request in onTouchEvent. The red
 * envelope counts played seconds on the main-thread handler through mHbTick, hongbaoAction and
 * setHBProgress.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vertical feed: one VideoView plays the current item under a FullSlideView bound to it. A swipe
 * up shows the next item, a swipe down the one before; a pull down on the first item asks the page
 * to refresh (code 20) and shows the refresh bar until stopFresh. The red envelope at the top fills
 * with play time toward hbNum seconds and sends code 21 once when full.
 */
public class FullPlayView extends FullBaseView {

    /**
     * Codes passed to send for the page: 20 asks for a refresh, 21 reports that the envelope is
     * full.
     */
    private static final int CODE_REFRESH = 20;
    private static final int CODE_HB_FULL = 21;

    final VideoView mVideoView;
    final FullSlideView mSlide;
    final View mTop;
    final TextView mHb;
    final ProgressBar mRefresh;
    /**
     * Main-looper handler that runs mHbTick; stop and hongbaoAction remove the tick from it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mSlop;
    private final List<VideoInfoModel> mList = new ArrayList<>();
    private UZModuleContext mContext;
    private JSONArray mStyles;
    /**
     * Position of the playing item in mList; show checks the range before changing it.
     */
    private int mIndex;
    /**
     * Touch-down point recorded in onInterceptTouchEvent and measured against in onTouchEvent.
     */
    private float mDownX, mDownY;
    int mHbProgress;
    /**
     * Seconds needed to fill the envelope; setData keeps it at 1 or more so the division in
     * setHBProgress never divides by zero.
     */
    private int mHbNum = 500;
    /**
     * Null until setData turns the envelope on; hongbaoAction and setHBProgress do nothing while
     * it is null.
     */
    private ClipDrawable mHbFill;
    /**
     * True while progress is at hbNum, so code 21 is sent only when progress first reaches it.
     */
    private boolean mHbFull;

    /** Counts one second of play time into the envelope each second while it runs. */
    private final Runnable mHbTick = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself first, so it keeps running while the video is paused but
            // counts only seconds that play.
            mHandler.postDelayed(this, 1000);
            if (mVideoView.isPlaying()) {
                setHBProgress(mHbProgress + 1);
            }
        }
    };

    public FullPlayView(Context context) {
        super(context);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSlide = new FullSlideView(context);
        // The slide is added as a control component of the player rather than as a child of this
        // layout.
        mVideoView.addControlComponent(mSlide);
        mTop = new View(context);
        addView(mTop, new LayoutParams(LayoutParams.MATCH_PARENT, UZUtility.dipToPix(100)));
        mHb = new TextView(context);
        mHb.setGravity(Gravity.CENTER);
        mHb.setVisibility(GONE);
        addView(mHb, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mRefresh = new ProgressBar(context);
        mRefresh.setVisibility(GONE);
        addView(mRefresh, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void setData(UZModuleContext context, boolean live) {
        mContext = context;
        mStyles = context.asJSONObject().optJSONArray("styles");
        // Status bar height in dp, default 20, used as the top margin of the envelope and the
        // refresh bar.
        int top = UZUtility.dipToPix(context.optInt("statusBarHeight", 20));
        ((LayoutParams) mHb.getLayoutParams()).topMargin = top;
        ((LayoutParams) mRefresh.getLayoutParams()).topMargin = top;
        List<VideoInfoModel> list;
        if (live) {
            // A live stream is one item with no progress bar, and its envelope is off unless "hb"
            // is given.
            mSlide.hideProgress(true);
            String url = context.optString("url", "");
            // A url starting with "widget" is turned into a real path by the module context; any
            // other url is used as it is.
            VideoInfoModel model = new VideoInfoModel("", "", url.startsWith("widget") ? context.makeRealPath(url) : url, false, 0, "0", "", "");
            JSONObject userInfo = context.optJSONObject("userInfo");
            if (userInfo != null) {
                model.setUserInfo(userInfo);
            }
            list = new ArrayList<>();
            list.add(model);
        } else {
            list = ModuleUtil.getdbList(context);
        }
        // Read before addData, because adding to an empty list plays the item at this index.
        mIndex = context.optInt("index", 0);
        addData(0, list);
        if (context.optBoolean("hb", !live)) {
            mHbNum = Math.max(1, context.optInt("hbNum", 500));
            mHb.setText(context.optString("hbText", ""));
            mHb.setTextSize(context.optInt("hbSize", 18));
            mHb.setTextColor(color(context, "hbTextColor", "#000000"));
            // Translucent red fill clipped from the start edge; its level, set in setHBProgress,
            // decides how much of the envelope shows as filled.
            mHbFill = new ClipDrawable(new ColorDrawable(0x80FF4040), Gravity.START, ClipDrawable.HORIZONTAL);
            mHb.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(color(context, "hbBgColor", "#ffffff")), mHbFill}));
            int pad = UZUtility.dipToPix(8);
            mHb.setPadding(pad, pad / 2, pad, pad / 2);
            mHb.setVisibility(VISIBLE);
            // Starts counting seconds as soon as the envelope is shown.
            hongbaoAction(1);
        }
    }

    /** The colour option key; one not starting with '#' gives the default. */
    private static int color(UZModuleContext context, String key, String fallback) {
        String color = context.optString(key, fallback);
        // Color.parseColor throws IllegalArgumentException for a '#' string it cannot read; only a
        // missing '#' falls back.
        return Color.parseColor(color.startsWith("#") ? color : fallback);
    }

    /** Inserts the items at position at (their styles set); the current item keeps playing. */
    private void addData(int at, List<VideoInfoModel> list) {
        for (VideoInfoModel model : list) {
            model.setmStyles(mStyles);
        }
        // Checked before the insert, because the first items added must start playback.
        boolean empty = mList.isEmpty();
        mList.addAll(at, list);
        if (empty) {
            show(mIndex);
        } else if (at == 0) {
            // Items put in front push the current item back. For example, mIndex 2 with 3 items
            // inserted at 0 becomes 5, so the same video stays current without a restart.
            mIndex += list.size();
        }
    }

    /** Plays item index and binds the slide to it. */
    private void show(int index) {
        // An index outside the list leaves everything as it is, so next on the last item and prev
        // on the first do nothing.
        if (index < 0 || index >= mList.size()) {
            return;
        }
        mIndex = index;
        // The old media is released before the new url is set, so two streams never play at once.
        mVideoView.release();
        mVideoView.setUrl(mList.get(index).getUrl());
        try {
            // A slide binding error is ignored so the video still starts.
            bind();
        } catch (JSONException ignored) {
        }
        mVideoView.start();
    }

    private void bind() throws JSONException {
        if (mIndex < mList.size()) {
            mSlide.setHolderData(mList.get(mIndex), mListener, mContext);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        }
        float dy = Math.abs(e.getY() - mDownY);
        // Only a move past the touch slop that is more vertical than horizontal is taken; taps and
        // sideways moves go on to the slide.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && dy > mSlop && dy > Math.abs(e.getX() - mDownX);
    }

    /** Gets the touches once a vertical drag is seen; on release a long enough drag changes the item. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - mDownY;
        // A drag must go past the slop and past a tenth of the view height. On a view 2000 px tall
        // that is 200 px.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > Math.max(mSlop, getHeight() / 10)) {
            // A negative dy means the finger moved up, which shows the next item.
            if (dy < 0) {
                next();
            } else if (mIndex > 0) {
                prev();
            } else if (mRefresh.getVisibility() != VISIBLE) {
                mRefresh.setVisibility(VISIBLE);
                send(CODE_REFRESH, "下拉刷新");
            }
        }
        // Returns true so the rest of the gesture, including ACTION_UP, keeps coming here.
        return true;
    }

    @Override
    public void stopFresh() {
        mRefresh.setVisibility(GONE);
    }

    @Override
    public void addDataAfter(List<VideoInfoModel> list) {
        // Items added after the current one do not move mIndex.
        addData(mList.size(), list);
    }

    @Override
    public void addDataBefore(List<VideoInfoModel> list) {
        addData(0, list);
    }

    @Override
    public void updateDataAtIndex(int index, String url) {
        if (index >= 0 && index < mList.size()) {
            mList.get(index).setUrl(url.startsWith("widget") ? mContext.makeRealPath(url) : url);
            // Only the item on screen is reloaded; other items pick up the new url when they are
            // shown.
            if (index == mIndex) {
                show(index);
            }
        }
    }

    @Override
    public void updateStyles(JSONArray styles, UZModuleContext context) throws JSONException {
        mStyles = styles;
        for (VideoInfoModel model : mList) {
            model.setmStyles(styles);
        }
        // Rebinds only the current item; other items use the new styles when they are shown.
        bind();
    }

    /** The top colour gradient from "colors" (two colour strings, top to bottom). */
    @Override
    public void addStyle(JSONObject style, UZModuleContext context) throws JSONException {
        JSONArray colors = style.getJSONArray("colors");
        mTop.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(colors.getString(0)), Color.parseColor(colors.getString(1))}));
    }

    @Override
    public void addComponent(JSONObject component, UZModuleContext context) throws JSONException {
        mSlide.addComponent(component, context);
    }

    @Override
    public void updateUserInfo(JSONObject userInfo) {
        // Changes the current item only, then asks the slide to redraw its user info.
        if (userInfo != null && mIndex < mList.size()) {
            mList.get(mIndex).setUserInfo(userInfo);
            mSlide.updateUserInfo(mContext);
        }
    }

    @Override
    public void hongbaoAction(int action) {
        if (mHbFill == null) {
            return;
        }
        // Any pending tick is removed first, so no call can leave two ticks running.
        mHandler.removeCallbacks(mHbTick);
        // Action 1 starts or resumes counting, 2 stops it, 3 stops it and empties the envelope, 4
        // empties it and counts again. Values above 4 empty it and stop.
        if (action >= 3) {
            setHBProgress(0);
        }
        if (action == 1 || action == 4) {
            mHandler.postDelayed(mHbTick, 1000);
        }
    }

    /** Sets the envelope's play time in seconds (up to hbNum); reaching hbNum sends code 21 once. */
    @Override
    public void setHBProgress(int progress) {
        if (mHbFill == null) {
            return;
        }
        // Clamped to 0..hbNum. ClipDrawable levels run from 0 to 10000, so with hbNum 500, 250
        // seconds gives level 5000 and the envelope shows half full.
        mHbProgress = Math.max(0, Math.min(progress, mHbNum));
        mHbFill.setLevel(mHbProgress * 10000 / mHbNum);
        // Worked out before mHbFull is updated, so only the change from not full to full sends the
        // code. After action 3 or 4 empties the envelope, filling it again sends the code again.
        boolean filled = mHbProgress >= mHbNum && !mHbFull;
        mHbFull = mHbProgress >= mHbNum;
        if (filled) {
            send(CODE_HB_FULL, "红包已满");
        }
    }

    @Override
    public void next() {
        show(mIndex + 1);
    }

    @Override
    public void prev() {
        show(mIndex - 1);
    }

    @Override
    public void playIndex(int index) {
        show(index);
    }

    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public void replay() {
        mVideoView.replay(true);
    }

    @Override
    public void stop() {
        // Stops the envelope tick as well as the player. Counting starts again only through
        // hongbaoAction.
        mHandler.removeCallbacks(mHbTick);
        mVideoView.release();
    }

    @Override
    public void seekTo(long position) {
        mVideoView.seekTo(position);
    }

    @Override
    public long getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public int[] getVideoSize() {
        return mVideoView.getVideoSize();
    }

    /** The current item: its place in the feed, vid, uid, title, thumb, url and userInfo; null when empty. */
    @Override
    public JSONObject getCurrentItem() {
        // Also null before any data has been added, when mIndex 0 is not less than size 0.
        if (mIndex >= mList.size()) {
            return null;
        }
        VideoInfoModel model = mList.get(mIndex);
        try {
            return new JSONObject().put("index", mIndex).put("vid", model.getVid()).put("uid", model.getUid())
                    .put("title", model.getTitle()).put("thumb", model.getThumb()).put("url", model.getUrl())
                    .put("userInfo", model.getUserInfo());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public Bitmap doScreenShot() {
        return mVideoView.doScreenShot();
    }

    @Override
    public void setVolume(float volume) {
        mVideoView.setVolume(volume, volume);
    }

    @Override
    public void setMuted(boolean muted) {
        mVideoView.setMute(muted);
    }

    @Override
    public void setSpeed(float speed) {
        mVideoView.setSpeed(speed);
    }

    @Override
    public boolean isFull() {
        return mVideoView.isFullScreen();
    }

    @Override
    public void startFullScreen() {
        mVideoView.enterFullScreen();
    }

    @Override
    public void stopFullScreen() {
        mVideoView.stopFullScreen();
    }
}
