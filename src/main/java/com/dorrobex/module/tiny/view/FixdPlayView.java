/*
 * Turns the player VideoView into a fixed list player. setPlayData stores the call and listener
 * contexts, reads the items and plays the first one; every navigation goes through playIndex,
 * which reloads the slide bean, cover and url. Play-state changes drive the cover, the move to the
 * next item at the end, and the rule that nothing keeps playing under the VIP or ad overlay. The
 * shield, lock button and overlays are stacked in mPlayerContainer in the order they are added, so
 * later ones lie on top.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.player.VideoView;
import com.ox.player.exo.player.VideoViewManager;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fixed list player: plays the items of setPlayData's "data" one after another under a
 * FullSlideView (tap to play or pause, progress bar, state events, custom components), with the
 * item's cover until it plays, a lock button, a VIP cover and an ad before the item. Events go to
 * the listener context; its own codes are 31 to 33.
 */
public class FixdPlayView extends VideoView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once, at construction, from the global player config; playIndex routes urls through the
     * file cache only when this is true.
     */
    private final boolean mIjk = VideoViewManager.getConfig().mPlayerFactory instanceof IjkPlayerFactory;
    private final FullSlideView mSlide;
    private final View mShield;
    final SmartImageView mCover;
    final TextView mLock;
    /**
     * Null while no overlay shows; setPlayState pauses any playback that starts while either is
     * present.
     */
    ImageTextButton mVip, mAd;
    private List<VideoInfoModel> mList = new ArrayList<>();
    /**
     * mIndex is the item playing (0 before any play); mAdLeft is the ad's remaining seconds,
     * counted down by mAdTick.
     */
    private int mIndex, mAdLeft;
    /**
     * mContext resolves relative paths and supplies marginBottom; mListener receives every event,
     * and while it is null events are dropped.
     */
    private UZModuleContext mContext, mListener;

    private final Runnable mAdTick = new Runnable() {
        @Override
        public void run() {
            // Decrement, then test: with time 5 the label reads 5, then 4, 3, 2 and 1 one second
            // apart, and the fifth tick reaches 0 and skips, so the ad lasts five seconds; a time
            // of 0 or less ends at the first tick.
            if (--mAdLeft <= 0) {
                skip();
            } else {
                mAd.setText("广告 " + mAdLeft);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public FixdPlayView(Context context) {
        super(context);
        mSlide = new FullSlideView(context);
        addControlComponent(mSlide);
        mCover = new SmartImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 1 puts the cover above the slide's first child but under its later views.
        mSlide.addView(mCover, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShield = new View(context);
        // Clickable, so while visible it takes taps away from the video beneath; it is added
        // before the lock button, which therefore stays above it and still answers.
        mShield.setClickable(true);
        mShield.setVisibility(INVISIBLE);
        mPlayerContainer.addView(mShield, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLock = button("锁定", Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(!isLock());
            }
        });
    }

    private TextView button(String text, int gravity) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(Color.WHITE);
        // Translucent black; setLocked switches between this and an orange shade.
        b.setBackgroundColor(0x80000000);
        int p = UZUtility.dipToPix(8);
        b.setPadding(p, p, p, p);
        mPlayerContainer.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return b;
    }

    /** A cover over the video and its controls, topmost. */
    private ImageTextButton overlay(String text) {
        ImageTextButton o = new ImageTextButton(getContext());
        o.setText(text);
        o.setTextColor(Color.WHITE);
        o.setTextSize(18);
        o.getTextView().setGravity(Gravity.CENTER);
        o.setBackgroundColor(Color.DKGRAY);
        // Added after the shield and the lock button, so an overlay covers both.
        mPlayerContainer.addView(o, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return o;
    }

    private void send(JSONObject ret) {
        if (mListener != null) {
            mListener.success(ret, false);
        }
    }

    private void send(int code, String text, Object... keyValues) {
        // If building the object fails, no event is sent.
        try {
            JSONObject jo = new JSONObject().put("code", code).put("text", text);
            // keyValues alternate key and value, so send(32, text, "ad", ad) adds one "ad" entry;
            // each key must be a String.
            for (int i = 0; i < keyValues.length; i += 2) {
                jo.put((String) keyValues[i], keyValues[i + 1]);
            }
            send(jo);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void setPlayData(UZModuleContext context, UZModuleContext listener, boolean danmaku, final int radius) {
        mContext = context;
        mListener = listener;
        // With a radius of 0 or less no outline is set and the corners stay square; otherwise the
        // view clips itself and its children to a rounded rectangle of that radius in px.
        if (radius > 0) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            setClipToOutline(true);
        }
        updateAll(ModuleUtil.getfixdList(context));
    }

    @Override
    public void updateAll(List<VideoInfoModel> models) {
        mList = models;
        // Replacing the list always restarts playback at item 0.
        playIndex(0);
    }

    /** The item at index; the one playing is played again with it. */
    @Override
    public void updateData(int index, VideoInfoModel model) {
        // Out-of-range indices are ignored; replacing the item that is playing restarts it with
        // the new url and cover.
        if (index >= 0 && index < mList.size()) {
            mList.set(index, model);
            if (index == mIndex) {
                playIndex(index);
            }
        }
    }

    @Override
    public void next() {
        playIndex(mIndex + 1);
    }

    @Override
    public void prev() {
        playIndex(mIndex - 1);
    }

    /** Plays the item at index (none outside the list), its cover shown until it plays. */
    @Override
    public void playIndex(int index) {
        // Indices outside the list change nothing, so next on the last item and prev on the first
        // do nothing.
        if (index < 0 || index >= mList.size()) {
            return;
        }
        mIndex = index;
        VideoInfoModel model = mList.get(index);
        // The slide's holder data and action listener are set on the first play only; later plays
        // just swap the bean.
        if (mSlide.getBean() == null) {
            try {
                mSlide.setHolderData(model, new FullBaseView.OnActionListener() {
                    @Override
                    public void onClick(JSONObject ret) {
                        send(ret);
                    }
                }, mContext);
            } catch (JSONException ignored) {
            }
            // The list player's progress bar lies at its bottom unless the call says otherwise.
            for (int id : new int[] {R.id.loading, R.id.seekBar}) {
                ((LayoutParams) mSlide.findViewById(id).getLayoutParams()).bottomMargin = UZUtility.dipToPix(mContext.optInt("marginBottom", 0));
            }
        }
        mSlide.setBean(model);
        // Cleared first so the previous item's image does not linger while the new one loads, or
        // when the new item has no thumb.
        mCover.setImageDrawable(null);
        if (!model.getThumb().isEmpty()) {
            mCover.setImageUrl(mContext.makeRealPath(model.getThumb()));
        }
        // Released before the new url is set; release also removes any ad, so switching items
        // drops an ad that was showing.
        release();
        // The proxy returns the cached file's path once the copy exists, otherwise the plain url
        // while the copy is made in the background.
        setUrl(mCacheEnabled && mIjk ? ProxyVideoCacheManager.getProxyUrl(getContext(), model.getUrl()) : model.getUrl());
        start();
    }

    @Override
    public JSONObject getCurrentItem() {
        // Also covers an empty list, where mIndex stays 0.
        if (mIndex >= mList.size()) {
            return null;
        }
        VideoInfoModel m = mList.get(mIndex);
        try {
            return new JSONObject().put("title", m.getTitle()).put("thumb", m.getThumb()).put("url", m.getUrl())
                    .put("vid", m.getVid()).put("uid", m.getUid()).put("index", m.getIndex()).put("screenScale", m.getScreenScale());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The cover shows until the item plays; under the VIP cover or an ad it does not play; at its end the next plays. */
    @Override
    protected void setPlayState(int playState) {
        // Super runs first so the base class records the state before the cover and overlay rules
        // act.
        super.setPlayState(playState);
        if (playState == STATE_IDLE) {
            mCover.setVisibility(VISIBLE);
        } else if (playState == STATE_PLAYING) {
            mCover.setVisibility(GONE);
            // Undoes a start made under an overlay as soon as playback begins, so even
            // removeVipView's start leaves the video paused while an ad still shows.
            if (mVip != null || mAd != null) {
                pause();
            }
        } else if (playState == STATE_PLAYBACK_COMPLETED) {
            // next ignores an index past the end, so after the last item playback just stops.
            next();
        }
    }

    /** Locked, taps on the video are held; only the lock button answers. */
    @Override
    public void setLocked(boolean locked) {
        super.setLocked(locked);
        mShield.setVisibility(locked ? VISIBLE : INVISIBLE);
        mLock.setText(locked ? "解锁" : "锁定");
        // Orange while locked, the usual translucent black otherwise.
        mLock.setBackgroundColor(locked ? 0xC0E65100 : 0x80000000);
    }

    @Override
    public void addComponent(JSONObject component, UZModuleContext context) throws JSONException {
        mSlide.addComponent(component, context);
    }

    @Override
    public void addVipView() {
        // Repeated calls keep a single VIP overlay but still pause.
        if (mVip == null) {
            mVip = overlay("VIP");
            mVip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(31, "VIP点击");
                }
            });
        }
        pause();
    }

    @Override
    public void removeVipView() {
        if (mVip != null) {
            mPlayerContainer.removeView(mVip);
            mVip = null;
            // Restarts only when a VIP overlay existed; if an ad still shows, setPlayState pauses
            // again.
            start();
        }
    }

    /** Shows the ad ("pic", an image; "time", seconds, default 5) before the item, which plays when it ends or is skipped. */
    @Override
    public void adUpdate(final JSONObject ad) {
        // Clears any earlier ad and its countdown first, so two countdowns never run at once.
        removeAd();
        mAdLeft = ad.optInt("time", 5);
        mAd = overlay("广告 " + mAdLeft);
        mAd.getTextView().setGravity(Gravity.TOP | Gravity.RIGHT);
        String pic = ad.optString("pic", "");
        if (!pic.isEmpty()) {
            mAd.setBackground(mContext.makeRealPath(pic));
        }
        mAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(32, "广告点击", "ad", ad);
            }
        });
        // The first tick comes one second later; the label starts at the full count.
        mHandler.postDelayed(mAdTick, 1000);
        pause();
    }

    @Override
    public void skip() {
        // With no ad showing this does nothing and sends no event, so calling skip again has no
        // effect.
        if (mAd != null) {
            removeAd();
            send(33, "广告结束");
            start();
        }
    }

    private void removeAd() {
        // Callbacks are removed even when no ad shows, so a pending tick cannot fire skip later.
        mHandler.removeCallbacks(mAdTick);
        if (mAd != null) {
            mPlayerContainer.removeView(mAd);
            mAd = null;
        }
    }

    /** A released view (and so a cleaned one) has no ad; its countdown stops with it. */
    @Override
    public void release() {
        // Runs before super, so no ad countdown outlives the released player.
        removeAd();
        super.release();
    }
}
