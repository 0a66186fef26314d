/*
 * Builds a full-screen video overlay that sits on a player through ControlWrapper: a cover image,
 * a play button, a thin loading bar and a seek bar, plus social widgets and custom buttons
 * positioned from JSON styles. setHolderData binds one VideoInfoModel. It clears the previous
 * bind, reads layout options from the module context, runs each style entry through the matching
 * update method, and refreshes counts and images from the model's userInfo after each entry.
 * Player callbacks (onPlayStateChanged, setProgress) switch the cover, the play button and the
 * bars, and forward state codes to the FullBaseView.OnActionListener. Taps on the widgets send
 * that listener a JSONObject with a code and the bound video's vid and userInfo. attach must run
 * before playback or taps reach the wrapper, and the handlers read bean and listener from shared
 * fields at the moment of each event.
 */
package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.widget.AnimationImageView;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.module.tiny.widget.FocusButton;
import com.dorrobex.module.tiny.widget.HeartLayout;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.module.tiny.widget.LikeButton;
import com.dorrobex.module.tiny.widget.MarqueeText;
import com.dorrobex.module.tiny.widget.MusicalNoteLayout;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.module.tiny.widget.material.LoadProgressBar;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.L;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles its own seek bar's callbacks, so a drag pauses progress updates and the release
 * seeks the player. The three constructors differ only in the superclass constructor they call.
 */
public class FullSlideView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only by attach. Tap-to-toggle, the PLAYING and PAUSED branches and the seek bar
     * callbacks call it without a null check, so attach must run before any of them.
     */
    private ControlWrapper mControlWrapper;

    private CoverImageView thumb;
    private SmartImageView mPlayBtn;
    private SeekBar mVideoProgress;
    private LoadProgressBar mLoadingProgress;

    /**
     * Receives every outgoing event as a JSONObject. It stays null until setHolderData assigns it,
     * and each sender checks it first, so events raised before binding are dropped.
     */
    private FullBaseView.OnActionListener listener;

    /**
     * The model bound by setHolderData or setBean. Click handlers read vid and userInfo from it
     * when the click happens, not when the handler was created, so replacing it points existing
     * handlers at the new model.
     */
    private VideoInfoModel bean;

    /**
     * Wall-clock time of the last completion report (code 10) from setProgress. Because it starts
     * at 0, the first completion always passes the one-second check.
     */
    private long beforeMillis = 0;
    /**
     * Set by hideProgress. When true, a single tap on the background neither toggles playback nor
     * swaps the bars, but the tap event is still sent.
     */
    private boolean isLive;
    /**
     * Read from the module context in setHolderData and applied each time playback enters
     * STATE_PLAYING; the meaning of each value is given at that branch.
     */
    private int scaleMode = 0;
    /**
     * Custom buttons added by addComponent for the current bind. hideAllControls removes them from
     * the layout, and setHolderData then empties the list.
     */
    private List<ImageTextButton> components = new ArrayList<>();

    //音符图片
    private MusicalNoteLayout music;
    //头像图片
    private AnimationImageView avatar;
    //分享图片
    private SmartImageView share;
    //分享数字
    private TextView shareNum;
    //评论图片
    private SmartImageView comment;
    //评论数字
    private TextView commentNum;
    //喜欢图片
    private LikeButton like;
    //喜欢数字
    private TextView likeNum;
    //描述文字
    private TextView title;
    //昵称文字
    private TextView userName;
    //歌名文字
    private MarqueeText musicName;
    //关注按钮
    private FocusButton focus;
    //背景爱心
    private HeartLayout loveLayout;

    public FullSlideView(@NonNull Context context) {
        super(context);
        // The controller layout is inflated with this FrameLayout as its attached parent, so each
        // findViewById below resolves against its children. Later calls on these fields assume the
        // IDs exist in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mVideoProgress = findViewById(R.id.seekBar);
        mLoadingProgress = findViewById(R.id.loading);
        // A long press on the loading bar swaps it for the draggable seek bar. Returning false
        // leaves the long click unconsumed. A single tap on a non-live video swaps the two bars
        // back.
        mLoadingProgress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setVisibility(INVISIBLE);
                mVideoProgress.setVisibility(VISIBLE);
                return false;
            }
        });
        // This view handles the seek bar's drag callbacks itself (onStartTrackingTouch and
        // onStopTrackingTouch).
        mVideoProgress.setOnSeekBarChangeListener(this);
        music = findViewById(R.id.tv_music_note);
        avatar = findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        // Gestures on the background layer. Tap, double tap and long press each send an event with
        // a fixed code (2, 3 and 11). Only the tap also controls playback.
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if(listener!=null){
                    try {
                        // The like button's current state is copied into the model's userInfo
                        // under isLike before sending, so the receiver sees it and the next
                        // updateUserInfo reads it back. bean is set here because listener is only
                        // assigned in setHolderData, after bean.
                        bean.getUserInfo().put("isLike", like.getIsLike());
                        JSONObject jo = new JSONObject();
                        jo.put("code", 3);
                        jo.put("text", "双击事件");
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void onClick() {
                // On a non-live video a tap toggles play and pause through the wrapper and
                // switches from the seek bar back to the loading bar. On a live video neither
                // happens and only the event is sent.
                if(!isLive){
                    mControlWrapper.togglePlay();
                    mVideoProgress.setVisibility(INVISIBLE);
                    mLoadingProgress.setVisibility(VISIBLE);
                }
                if(listener!=null){
                    try {
                        bean.getUserInfo().put("isLike", like.getIsLike());
                        JSONObject jo = new JSONObject();
                        jo.put("code", 2);
                        jo.put("text", "单击事件");
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void onLongClick() {
                // Unlike tap and double tap, the long press sends code 11 without first copying
                // isLike into userInfo.
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 11);
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        jo.put("text", "长按事件");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
        // On API level 22 and below the seek bar's height is forced to wrap its content. The
        // params object is changed in place during construction, before the first layout pass, so
        // no setLayoutParams call is needed.
        if(Build.VERSION.SDK_INT<=22){
            mVideoProgress.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Same setup as the one-argument constructor. All three bodies are copies, so a change to one
     * must be repeated in each.
     */
    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mVideoProgress = findViewById(R.id.seekBar);
        mLoadingProgress = findViewById(R.id.loading);
        mLoadingProgress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setVisibility(INVISIBLE);
                mVideoProgress.setVisibility(VISIBLE);
                return false;
            }
        });
        mVideoProgress.setOnSeekBarChangeListener(this);
        music = findViewById(R.id.tv_music_note);
        avatar = findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if(listener!=null){
                    try {
                        bean.getUserInfo().put("isLike", like.getIsLike());
                        JSONObject jo = new JSONObject();
                        jo.put("code", 3);
                        jo.put("text", "双击事件");
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void onClick() {
                if(!isLive){
                    mControlWrapper.togglePlay();
                    mVideoProgress.setVisibility(INVISIBLE);
                    mLoadingProgress.setVisibility(VISIBLE);
                }
                if(listener!=null){
                    try {
                        bean.getUserInfo().put("isLike", like.getIsLike());
                        JSONObject jo = new JSONObject();
                        jo.put("code", 2);
                        jo.put("text", "单击事件");
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void onLongClick() {
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 11);
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        jo.put("text", "长按事件");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
        if(Build.VERSION.SDK_INT<=22){
            mVideoProgress.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Same setup again, for inflation with a default style attribute.
     */
    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mVideoProgress = findViewById(R.id.seekBar);
        mLoadingProgress = findViewById(R.id.loading);
        mLoadingProgress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setVisibility(INVISIBLE);
                mVideoProgress.setVisibility(VISIBLE);
                return false;
            }
        });
        mVideoProgress.setOnSeekBarChangeListener(this);
        music = findViewById(R.id.tv_music_note);
        avatar = findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if(listener!=null){
                    try {
                        bean.getUserInfo().put("isLike", like.getIsLike());
                        JSONObject jo = new JSONObject();
                        jo.put("code", 3);
                        jo.put("text", "双击事件");
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void onClick() {
                if(!isLive){
                    mControlWrapper.togglePlay();
                    mVideoProgress.setVisibility(INVISIBLE);
                    mLoadingProgress.setVisibility(VISIBLE);
                }
                if(listener!=null){
                    try {
                        bean.getUserInfo().put("isLike", like.getIsLike());
                        JSONObject jo = new JSONObject();
                        jo.put("code", 2);
                        jo.put("text", "单击事件");
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void onLongClick() {
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 11);
                        jo.put("vid", bean.getVid());
                        jo.put("userInfo", bean.getUserInfo());
                        jo.put("text", "长按事件");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
        if(Build.VERSION.SDK_INT<=22){
            mVideoProgress.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    /**
     * Maps the player's states to UI changes and listener events. Listener codes sent from here:
     * 6 start, 7 pause, 9 error, 8 buffering, 15 connect failure.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // Idle shows the cover image again, so a reset player shows the thumbnail until
            // playback reaches PLAYING.
            case VideoView.STATE_IDLE:
                L.e("STATE_IDLE " + hashCode());
                thumb.setVisibility(VISIBLE);
                break;
            // On prepare both bars go back to zero, so a reused view does not start with the
            // previous video's progress.
            case VideoView.STATE_PREPARED:
                mLoadingProgress.setProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                L.e("STATE_PREPARED " + hashCode());
                break;
            case VideoView.STATE_BUFFERED:
                L.e("STATE_BUFFERED");
                break;
            case VideoView.STATE_PLAYING:
                L.e("STATE_PLAYING " + hashCode());
                // PLAYING hides the cover and the play button and starts the wrapper's progress
                // ticks, which arrive in setProgress.
                thumb.setVisibility(GONE);
                mPlayBtn.setVisibility(GONE);
                mControlWrapper.startProgress();
                int[] size=mControlWrapper.getVideoSize();
                // The wrapper reports width then height. Integer division decides the shape below:
                // 1080x1920 gives 1920/1080 = 1 and takes type 5; 1920x1080 gives 0 and takes type
                // 0; a square 720x720 also gives 1 and takes type 5. The type is chosen again on
                // every entry to PLAYING, including a resume.
                int w=size[0],h=size[1];
                // scaleMode comes from setHolderData. 0 picks the scale type from the video's
                // shape, 1 forces type 0, 2 forces type 5, and 3 forces type 3. Any other value
                // leaves the scale type unchanged.
                if(scaleMode==0){
                    //portrait videos use type 5, others type 0
                    if((h/w)>=1){
                        mControlWrapper.setScreenScaleType(5);
                    }else{
                        mControlWrapper.setScreenScaleType(0);
                    }
                }else if(scaleMode==1){
                    mControlWrapper.setScreenScaleType(0);
                }else if(scaleMode==2){
                    mControlWrapper.setScreenScaleType(5);
                }else if(scaleMode==3){
                    mControlWrapper.setScreenScaleType(3);
                }
                // Code 6 is sent on every entry to PLAYING, so a resume after a pause reports it
                // again.
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 6);
                        jo.put("text", "start");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {}
                }
                break;
            // PAUSED keeps the cover hidden and shows the play button. It stops the progress
            // ticks, so setProgress stays quiet until playing resumes, and it sends code 7.
            case VideoView.STATE_PAUSED:
                L.e("STATE_PAUSED " + hashCode());
                thumb.setVisibility(GONE);
                mPlayBtn.setVisibility(VISIBLE);
                mControlWrapper.stopProgress();
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 7);
                        jo.put("text", "pause");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {}
                }
                break;
            // An error only notifies the listener with code 9. The cover, the play button and the
            // bars are left as they were.
            case VideoView.STATE_ERROR:
                L.e("STATE_ERROR " + hashCode());
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 9);
                        jo.put("text", "网络错误");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
                break;
            // Buffering puts the loading bar into its indeterminate mode and sends code 8.
            // STATE_BUFFERED above changes nothing on screen.
            case VideoView.STATE_BUFFERING:
                L.e("STATE_BUFFERING");
                mLoadingProgress.startIndeterminate();
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 8);
                        jo.put("text", "缓冲返回");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
                break;
            // Completion only resets both bars to zero. The completion event, code 10, comes from
            // setProgress when position reaches duration.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                L.e("STATE_PLAYBACK_COMPLETED");
                mLoadingProgress.setProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
            // An aborted start sends code 15. Any state not listed falls to default and changes
            // nothing.
            case VideoView.STATE_START_ABORT:
                if(listener!=null){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("code", 15);
                        jo.put("text", "连接失败");
                        listener.onClick(jo);
                    } catch (JSONException ignored) {
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {
        if(duration>0){
            // pos is the played fraction in thousandths, the scale the loading bar uses. Position
            // 5000 of duration 20000 gives 0.25 * 1000 = 250.
            int pos=(int) ((position*1.0/duration)*1000);
            // seekProgress is the same fraction scaled to the SeekBar's own max. With a max of 100
            // the example above gives 25.
            int seekProgress= (int) ((position*1.0/duration)*mVideoProgress.getMax());
            mLoadingProgress.setProgress(pos);
            if(mVideoProgress!=null){
                mVideoProgress.setProgress(seekProgress);
            }
            if(listener!=null){
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("code", 16);
                    // Code 16 carries pos / 10 with integer division, a whole percentage: 250
                    // becomes 25 and 999 becomes 99.
                    jo.put("progress", pos/10);
                    listener.onClick(jo);
                } catch (JSONException ignored) {
                }
            }
            // Every tick at or past duration would otherwise send code 10 again. With the gap
            // check, after a report at 11500 ms a tick at 12000 ms is dropped and one at 12600 ms
            // is sent.
            if(position>=duration){
                //report completion at most once per second
                long nowTime=System.currentTimeMillis();
                if(nowTime-beforeMillis>1000  ){
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", 10);
                            jo.put("text", "播放完成");
                            listener.onClick(jo);
                            // The timestamp moves only after a send succeeds. With no listener the
                            // gap never starts, and nothing is reported.
                            beforeMillis=System.currentTimeMillis();
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the current video as live or not. Live hides the loading bar. Passing false does not
     * show the bar again; it only re-enables tap-to-toggle, and the next tap makes the bar
     * visible.
     */
    public void hideProgress(boolean live) {
        isLive=live;
        if(live){
            mLoadingProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        // Maps the bar value back to player time in long arithmetic. Duration 60000 ms at progress
        // 50 of max 100 gives 60000 * 50 / 100 = 30000 ms. The multiply comes before the divide,
        // so small progress values are not truncated to zero.
        long newPosition = (duration * seekBar.getProgress()) / mVideoProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // Restarting ticks and fade-out after seekTo undoes onStartTrackingTouch.
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    /**
     * Starts a new bind from a blank state. Every social widget goes INVISIBLE, so only widgets
     * that a later style entry shows come back. The cover, the play button, the bars and the heart
     * layout are not touched.
     */
    public void hideAllControls(){
        music.setVisibility(INVISIBLE);
        avatar.setVisibility(INVISIBLE);
        share.setVisibility(INVISIBLE);
        shareNum.setVisibility(INVISIBLE);
        comment.setVisibility(INVISIBLE);
        commentNum.setVisibility(INVISIBLE);
        like.setVisibility(INVISIBLE);
        likeNum.setVisibility(INVISIBLE);
        title.setVisibility(INVISIBLE);
        userName.setVisibility(INVISIBLE);
        // Scrolling stops with the hide. updateUserInfo starts it again on any pass where the name
        // is visible.
        musicName.stopScroll();
        musicName.setVisibility(INVISIBLE);
        focus.setVisibility(INVISIBLE);
        // Only the views are removed here; the list is cleared by the caller. setHolderData must
        // call this before clearing components, or the old buttons would stay on screen.
        for(int i=0; i<components.size(); i++){
            ImageTextButton itb=components.get(i);
            this.removeView(itb);
        }
    }

    /**
     * Binds one video. Throws JSONException when a styles entry is not an object or a component
     * lacks rect. Entries before the failing one stay applied and the later ones are skipped.
     */
    public void setHolderData(VideoInfoModel videoBean, FullBaseView.OnActionListener actionListener, UZModuleContext mContext) throws JSONException {
        // hideAllControls must run before components.clear, because it walks that list to remove
        // the previous bind's buttons.
        hideAllControls();
        components.clear();
        // bean is set before the style loop because updateTitle and updateUserInfo read it.
        this.bean=videoBean;
        // Options come from the module call with defaults: scaleMode 0, long press and double tap
        // off, marginBottom 180 dp, backgroundColor "#000000" and processColor "#FFFFFF".
        scaleMode=mContext.optInt("scaleMode", 0);

        boolean longClick=mContext.optBoolean("longClick", false);
        boolean showDoubleClick=mContext.optBoolean("showDoubleClick", false);
        String playBtn=mContext.optString("playBtn", "");
        int marginBottom=mContext.optInt("marginBottom", 180);
        String backgroundColor=mContext.optString("backgroundColor", "#000000");
        String processColor=mContext.optString("processColor", "#FFFFFF");
        if(backgroundColor.startsWith("#")){
            thumb.setMyBackgroundColor(backgroundColor);
        }
        // Colors are applied only when they start with '#'. A value that starts with '#' but is
        // otherwise malformed still makes Color.parseColor throw IllegalArgumentException, which
        // leaves setHolderData.
        if(processColor.startsWith("#")){
            mLoadingProgress.setBackgroundColor(Color.parseColor(processColor));
        }
        String backgroundHolder=mContext.optString("backgroundHolder", "");
        String avatarHolder=mContext.optString("avatarHolder", "");
        // The heart layout's long-press and double-tap gestures follow the options on each bind,
        // so the same view can have them on for one video and off for the next.
        loveLayout.setLongClick(longClick);
        loveLayout.setDoubleClick(showDoubleClick);
        // Images are resolved by prefix. A "widget" path becomes a real local path and loads as a
        // bitmap, which is used only if it loaded. An "http" value goes to the view as a URL.
        // Anything else, including the empty default, leaves the current image.
        if(playBtn.startsWith("widget")){
            String realPath = mContext.makeRealPath(playBtn);
            Bitmap bitmap=UZUtility.getLocalImage(realPath);
            if(bitmap!=null){
                mPlayBtn.setBackBitmap(bitmap);
            }
        }else if(playBtn.startsWith("http")){
            mPlayBtn.setImageUrl(playBtn);
        }
        // The same bottom margin, converted from dp, goes to both bars, so they sit in the same
        // place when one replaces the other.
        int marginBottomPx=UZUtility.dipToPix(marginBottom);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLoadingProgress.getLayoutParams();
        params.bottomMargin=marginBottomPx;
        mLoadingProgress.setLayoutParams(params);
        FrameLayout.LayoutParams vparams = (FrameLayout.LayoutParams) mVideoProgress.getLayoutParams();
        vparams.bottomMargin=marginBottomPx;
        mVideoProgress.setLayoutParams(vparams);
        // The cover and avatar placeholders accept widget paths only; http and other values are
        // ignored.
        if(backgroundHolder.startsWith("widget")){
            String realPath = mContext.makeRealPath(backgroundHolder);
            Bitmap bitmap=UZUtility.getLocalImage(realPath);
            if(bitmap!=null){
                thumb.setMyBackgroundImage(bitmap);
            }
        }
        if(avatarHolder.startsWith("widget")){
            String realPath = mContext.makeRealPath(avatarHolder);
            Bitmap bitmap=UZUtility.getLocalImage(realPath);
            if(bitmap!=null){
                avatar.setImageBitmap(bitmap);
            }
        }
        // Assigned after bean, so any handler that finds a listener also finds a bound model.
        this.listener=actionListener;
        JSONArray styles=videoBean.getmStyles();
        // A null or empty styles array leaves every social widget hidden, because hideAllControls
        // has already run.
        if(styles!=null && styles.length()>0){
            for(int i=0; i<styles.length(); i++){
                JSONObject style=styles.getJSONObject(i);
                // Entries with an empty or missing type are skipped entirely. An unknown non-empty
                // type matches no branch but still triggers updateUserInfo.
                String type=style.optString("type", "");
                //type=music,  type=avatar,  type=share,   type=comment,  type=like,    type=title,    type=userName,    musicName   focus   component
                if(type.length()>0){
                    if(type.equals("music")){
                        updateMusic(style, mContext);
                    }else if(type.equals("avatar")){
                        //avatar
                        updateAvatar(style, mContext);
                    }else if(type.equals("share")){
                        //分享
                        updateShare(style, mContext);
                    }else if(type.equals("comment")){
                        //评论
                        updateComment(style, mContext);
                    }else if(type.equals("like")){
                        //like爱心
                        updateLike(style, mContext);
                    }else if(type.equals("title")){
                        //描述文字
                        updateTitle(style);
                    }else if(type.equals("userName")){
                        //userName
                        updateUserName(style);
                    }else if(type.equals("musicName")){
                        //musicName
                        updateMusicName(style);
                    }else if(type.equals("focus")){
                        //关注按钮
                        updateFocus(style, mContext);
                    }else if(type.equals("component")){
                        //自定义虚拟组件按钮
                        addComponent(style, mContext);
                    }
                    // userInfo is applied again after each entry, and each pass fills only widgets
                    // that are already visible. The pass after the last entry therefore covers
                    // them all, and the earlier passes repeat part of the work.
                    updateUserInfo(mContext);
                }
            }
        }
    }

    /**
     * Positions the follow button from x, y, w and h in dp; hidden defaults to true. A pic that is
     * not a widget path passes a null bitmap to setIcon. Whether the button ends up visible is
     * decided again in updateUserInfo from isFocus.
     */
    public void updateFocus(JSONObject style, UZModuleContext mContext){
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            focus.setVisibility(INVISIBLE);
        }else{
            focus.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic", "");
            Bitmap bitmap=null;
            if(pic.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic);
                bitmap=UZUtility.getLocalImage(realPath);
            }
            focus.setIcon(bitmap);
            final int code=style.optInt("code", 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            focus.setLayoutParams(layoutParams);
            focus.setTag(code);
            // The follow button reports the style's own code, with isFocus true when liked and
            // false when unliked, so the receiver tells it apart from other widgets by that
            // configured code.
            focus.setOnLikeListener(new FocusButton.OnLikeListener() {
                @Override
                public void liked() {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "关注按钮点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            jo.put("isFocus", true);
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }

                @Override
                public void unLiked() {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "关注按钮点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            jo.put("isFocus", false);
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike the other update methods, hidden defaults to false here, so a musicName entry without
     * the key shows the name. The height always wraps the text, and only x, y and w are read.
     */
    public void updateMusicName(JSONObject style){
        boolean hidden=style.optBoolean("hidden", false);
        if(hidden){
            musicName.setVisibility(INVISIBLE);
        }else{
            musicName.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            final int code=style.optInt("code", 0);
            int textSize=style.optInt("textSize", 12);
            String textColor=style.optString("textColor", "#01000000");
            String backgroundColor=style.optString("backgroundColor", "#01000000");
            // Values that do not start with '#' fall back to "#01000000". A value starting with
            // '#' but otherwise malformed still makes Color.parseColor throw.
            if(!textColor.startsWith("#")){
                textColor="#01000000";
            }
            if(!backgroundColor.startsWith("#")){
                backgroundColor="#01000000";
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            musicName.setLayoutParams(layoutParams);
            musicName.setTag(code);
            musicName.setTextSize(textSize);
            musicName.setTextColor(Color.parseColor(textColor));
            musicName.setBackgroundColor(Color.parseColor(backgroundColor));
            // This tap event also carries the model's music value, which none of the other widgets
            // send.
            musicName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "音乐标题点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            jo.put("music", bean.getMusic());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Only position, size and color are set here. The text comes from userInfo.userName in
     * updateUserInfo, and an empty name there keeps the previous text.
     */
    public void updateUserName(JSONObject style){
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            userName.setVisibility(INVISIBLE);
        }else{
            userName.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            int textSize=style.optInt("textSize", 12);
            String textColor=style.optString("textColor", "#FFFFFF");
            // A color that does not start with '#' falls back to "#01000000", not to the "#FFFFFF"
            // default.
            if(!textColor.startsWith("#")){
                textColor="#01000000";
            }
            final int code=style.optInt("code", 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            userName.setLayoutParams(layoutParams);
            userName.setTag(code);
            userName.setTextSize(textSize);
            userName.setTextColor(Color.parseColor(textColor));
            userName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "用户名点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * The description is the one widget filled here rather than in updateUserInfo: its text is the
     * model's title, and a null title keeps the previous bind's text. No click handler is set, so
     * code is only stored as the tag.
     */
    public void updateTitle(JSONObject style){
        final int code=style.optInt("code", 0);
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            title.setVisibility(INVISIBLE);
        }else{
            title.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            int textSize=style.optInt("textSize", 12);
            String textColor=style.optString("textColor", "#FFFFFF");
            if(!textColor.startsWith("#")){
                textColor="#01000000";
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            title.setLayoutParams(layoutParams);
            title.setTag(code);
            title.setTextSize(textSize);
            title.setTextColor(Color.parseColor(textColor));
            String descn=this.bean.getTitle();
            if(descn!=null){
                title.setText(descn);
            }
        }
    }

    /**
     * Size defaults to 40 by 40 dp, where the other widgets default to 0. The icon inside is 80%
     * of the converted width, so an 80 px width gives a 64 px icon.
     */
    public void updateLike(JSONObject style, UZModuleContext mContext){
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            like.setVisibility(INVISIBLE);
        }else{
            like.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 40));
            int h=UZUtility.dipToPix(style.optInt("h", 40));
            final int code=style.optInt("code", 0);
            String pic=style.optString("pic", "");
            String pic1=style.optString("pic1", "");
            Bitmap bitmap=null;
            Bitmap bitmap1=null;
            if(pic.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic);
                bitmap=UZUtility.getLocalImage(realPath);
            }
            if(pic1.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic1);
                bitmap1=UZUtility.getLocalImage(realPath);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            like.setLayoutParams(layoutParams);
            like.setTag(code);
            // Both icons are replaced only when both widget paths load. Otherwise the button keeps
            // its current pair.
            if(bitmap!=null && bitmap1!=null){
                like.setIcon(bitmap, bitmap1);
            }
            like.setIconSizePx((int) (w*0.8));

            // The optional num object positions the count label, which stays hidden unless
            // num.hidden is false. Its text is set in updateUserInfo, and unlike the comment and
            // share counts it gets no click handler.
            JSONObject num=style.optJSONObject("num");
            if(num!=null){
                boolean hid=num.optBoolean("hidden", true);
                int x1=UZUtility.dipToPix(num.optInt("x", 0));
                int y1=UZUtility.dipToPix(num.optInt("y", 0));
                int w1=UZUtility.dipToPix(num.optInt("w", 0));
                int h1=UZUtility.dipToPix(num.optInt("h", 0));
                int textSize=num.optInt("textSize", 12);
                String textColor=num.optString("textColor", "#FFFFFF");
                if(!textColor.startsWith("#")){
                    textColor="#01000000";
                }
                if(hid){
                    likeNum.setVisibility(INVISIBLE);
                }else{
                    likeNum.setVisibility(VISIBLE);
                    // The label's tag is code plus 1000000, so code 5 gives 1000005 and the
                    // label's tag differs from the button's.
                    likeNum.setTag(1000000 + code);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w1, h1);
                    lp.leftMargin=x1;
                    lp.topMargin=y1;
                    likeNum.setLayoutParams(lp);
                    likeNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    likeNum.setTextColor(Color.parseColor(textColor));
                    likeNum.setTextSize(textSize);
                }
            }
            // The like button reports changes with the style's code and isLike. It does not write
            // isLike into userInfo; the heart-layout tap and double tap do that from
            // like.getIsLike().
            like.setOnLikeListener(new LikeButton.OnLikeListener() {
                @Override
                public void liked() {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "爱心点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            jo.put("isLike", true);
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }

                @Override
                public void unLiked() {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "爱心点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            jo.put("isLike", false);
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * A widget-path bitmap goes to setBackBitmap as loaded, without a null check, and an http pic
     * loads by URL. When the count label is shown, tapping it sends the same event as tapping the
     * icon.
     */
    public void updateComment(JSONObject style, UZModuleContext mContext){
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            comment.setVisibility(INVISIBLE);
        }else{
            comment.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic", "");
            final int code=style.optInt("code", 0);
            if(pic.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic);
                Bitmap bitmap=UZUtility.getLocalImage(realPath);
                comment.setBackBitmap(bitmap);
            }else if(pic.startsWith("http")){
                comment.setImageUrl(pic);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            comment.setLayoutParams(layoutParams);
            comment.setTag(code);

            JSONObject num=style.optJSONObject("num");
            if(num!=null){
                boolean hid=num.optBoolean("hidden", true);
                int x1=UZUtility.dipToPix(num.optInt("x", 0));
                int y1=UZUtility.dipToPix(num.optInt("y", 0));
                int w1=UZUtility.dipToPix(num.optInt("w", 0));
                int h1=UZUtility.dipToPix(num.optInt("h", 0));
                int textSize=num.optInt("textSize", 12);
                String textColor=num.optString("textColor", "#FFFFFF");
                if(!textColor.startsWith("#")){
                    textColor="#01000000";
                }
                if(hid){
                    commentNum.setVisibility(INVISIBLE);
                }else{
                    commentNum.setVisibility(VISIBLE);
                    // Same tag offset as the like count: code plus 1000000.
                    commentNum.setTag(1000000 + code);
                    commentNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null){
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("code", code);
                                    jo.put("text", "评论点击事件");
                                    jo.put("vid", bean.getVid());
                                    jo.put("userInfo", bean.getUserInfo());
                                    listener.onClick(jo);
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                    });
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w1, h1);
                    lp.leftMargin=x1;
                    lp.topMargin=y1;
                    commentNum.setLayoutParams(lp);
                    commentNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    commentNum.setTextColor(Color.parseColor(textColor));
                    commentNum.setTextSize(textSize);
                }
            }
            comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "评论点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Works like updateComment: the same image handling, an optional count label tagged with code
     * plus 1000000, and the same event whether the icon or the label is tapped, with text naming
     * the share action.
     */
    public void updateShare(JSONObject style, UZModuleContext mContext){
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            share.setVisibility(INVISIBLE);
        }else{
            share.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic", "");
            final int code=style.optInt("code", 0);
            if(pic.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic);
                Bitmap bitmap=UZUtility.getLocalImage(realPath);
                share.setBackBitmap(bitmap);
            }else if(pic.startsWith("http")){
                share.setImageUrl(pic);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            share.setLayoutParams(layoutParams);
            share.setTag(code);

            JSONObject num=style.optJSONObject("num");
            if(num!=null){
                boolean hid=num.optBoolean("hidden", true);
                int x1=UZUtility.dipToPix(num.optInt("x", 0));
                int y1=UZUtility.dipToPix(num.optInt("y", 0));
                int w1=UZUtility.dipToPix(num.optInt("w", 0));
                int h1=UZUtility.dipToPix(num.optInt("h", 0));
                int textSize=num.optInt("textSize", 12);
                String textColor=num.optString("textColor", "#FFFFFF");
                if(!textColor.startsWith("#")){
                    textColor="#01000000";
                }
                if(hid){
                    shareNum.setVisibility(INVISIBLE);
                }else{
                    shareNum.setVisibility(VISIBLE);
                    shareNum.setTag(1000000 + code);
                    shareNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null){
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("code", code);
                                    jo.put("text", "分享点击事件");
                                    jo.put("vid", bean.getVid());
                                    jo.put("userInfo", bean.getUserInfo());
                                    listener.onClick(jo);
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                    });
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w1, h1);
                    lp.leftMargin=x1;
                    lp.topMargin=y1;
                    shareNum.setLayoutParams(lp);
                    shareNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    shareNum.setTextColor(Color.parseColor(textColor));
                    shareNum.setTextSize(textSize);
                }
            }
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "分享点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * x, y, w and h are converted from dp, but border goes to setBorderWidth unconverted. No image
     * is loaded here. setHolderData's avatarHolder sets the placeholder, and updateUserInfo loads
     * userInfo.avatar.
     */
    public void updateAvatar(JSONObject style, UZModuleContext mContext){
        boolean hidden = style.optBoolean("hidden", true);
        if(hidden){
            avatar.setVisibility(INVISIBLE);
        }else{
            avatar.setVisibility(VISIBLE);
            final int code=style.optInt("code", 0);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            int border=style.optInt("border", 0);
            String borderColor=style.optString("borderColor", "#FFFFFF");
            if(!borderColor.startsWith("#")){
                borderColor="#01000000";
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            avatar.setLayoutParams(layoutParams);
            avatar.setTag(code);
            avatar.setBorderWidth(border);
            avatar.setBorderColor(Color.parseColor(borderColor));
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "头像点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Only places the music note view and wires its tap. Its image comes from userInfo.musicIcon
     * in updateUserInfo.
     */
    public void updateMusic(JSONObject style, UZModuleContext mContext){
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            music.setVisibility(INVISIBLE);
        }else{
            music.setVisibility(VISIBLE);
            int x=UZUtility.dipToPix(style.optInt("x", 0));
            int y=UZUtility.dipToPix(style.optInt("y", 0));
            int w=UZUtility.dipToPix(style.optInt("w", 0));
            int h=UZUtility.dipToPix(style.optInt("h", 0));
            final int code=style.optInt("code", 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            music.setLayoutParams(layoutParams);
            music.setTag(code);
            music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "旋转音乐点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies userInfo from the model into the widgets that are visible. Every field is parsed
     * before any widget changes, so a count that is not an integer throws NumberFormatException
     * first and the catch drops the whole pass silently. A null userInfo changes nothing.
     */
    public void updateUserInfo(UZModuleContext mContext){
        JSONObject user=bean.getUserInfo();
        try {
            if(user!=null){
                String musicIcon=user.optString("musicIcon", "");
                String userNameText=user.optString("userName", "");
                // Flags are read as strings: Boolean.valueOf is true only for "true" in any letter
                // case. A missing isLike counts as not liked, and a missing isFocus counts as
                // followed.
                boolean isSelected=Boolean.valueOf(user.optString("isLike", "false"));
                boolean isFocus=Boolean.valueOf(user.optString("isFocus", "true"));
                int commentCount=Integer.valueOf(user.optString("commentNum", "0"));
                int likeCount=Integer.valueOf(user.optString("likeNum", "0"));
                int shareCount=Integer.valueOf(user.optString("shareNum", "0"));
                String avatarUrl=user.optString("avatar", "");
                String musicNameText=user.optString("musicName", "");
                // This local isLive shadows the field set by hideProgress and only drives the
                // avatar's setEnablePlay.
                boolean isLive=Boolean.valueOf(user.optString("isLive", "false"));

                // Scrolling is restarted on every pass while the name is visible, including the
                // repeated passes from setHolderData.
                if(musicName.getVisibility() == VISIBLE){
                    musicName.setText(musicNameText);
                    musicName.startScroll();
                }
                // The follow button ends up visible only for a user who is not followed. Visible
                // and followed hides it. Hidden and not followed shows it, even if its style entry
                // said hidden or has not been applied yet.
                if(focus.getVisibility() == VISIBLE){
                    focus.setLiked(isFocus);
                    if(isFocus){
                        focus.setVisibility(INVISIBLE);
                    }else{
                        focus.setVisibility(VISIBLE);
                    }
                }else{
                    if(!isFocus){
                        focus.setLiked(false);
                        focus.setVisibility(VISIBLE);
                    }
                }
                if(userName.getVisibility() == VISIBLE){
                    if(userNameText.length()>0){
                        userName.setText(userNameText);
                    }
                }
                // Counts go through getBigNum, and a negative count leaves the label's text
                // unchanged. The label's text is set even when the label itself is hidden.
                if(like.getVisibility() == VISIBLE){
                    like.setLiked(isSelected);
                    if(likeCount>=0){
                        likeNum.setText(getBigNum(likeCount));
                    }
                }
                if(comment.getVisibility() == VISIBLE){
                    if(commentCount>=0){
                        commentNum.setText(getBigNum(commentCount));
                    }
                }
                if(share.getVisibility() == VISIBLE){
                    if(shareCount>=0){
                        shareNum.setText(getBigNum(shareCount));
                    }
                }
                // Comparing the view's current URL with userInfo.avatar skips reloading when the
                // same avatar is bound again. A widget path whose bitmap fails to load leaves the
                // current image.
                if(avatar.getVisibility() == VISIBLE){
                    String imageUrl=avatar.getImageUrl();
                    //only reload when the avatar changed
                    if(!imageUrl.equals(avatarUrl)){
                        if(avatarUrl.startsWith("widget")){
                            String realPath = mContext.makeRealPath(avatarUrl);
                            Bitmap bitmap=UZUtility.getLocalImage(realPath);
                            if(bitmap!=null){
                                avatar.setImageBitmap(bitmap);
                            }
                        }else if(avatarUrl.startsWith("http")){
                            avatar.setImageUrl(avatarUrl);
                        }
                    }
                    avatar.setEnablePlay(isLive);
                }
                if(music.getVisibility() == VISIBLE){
                    // Same change check for the music icon. The comparison calls musicIcon.equals,
                    // and musicIcon defaults to "", so a null URL from the view counts as a
                    // change.
                    String musicUrl=music.getImageUrl();
                    if(!musicIcon.equals(musicUrl)){
                        if(musicIcon.startsWith("widget")){
                            String realPath = mContext.makeRealPath(musicIcon);
                            Bitmap bitmap=UZUtility.getLocalImage(realPath);
                            if(bitmap!=null){
                                music.setImageBitmap(bitmap);
                            }
                        }else if(musicIcon.startsWith("http")){
                            music.setImageUrl(musicIcon);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one custom button built from a style entry. Any existing button with the same tag is
     * removed first, so a repeated code replaces the earlier button instead of stacking a second
     * one; a built-in widget with that tag stays. "rect" is required: getJSONObject throws if it
     * is missing, and setHolderData stops processing the remaining styles.
     */
    public void addComponent(JSONObject component, UZModuleContext mContext) throws JSONException {
        // hidden defaults to true, so an entry without hidden set to false only removes any
        // earlier button with this code and adds nothing.
        final int code=component.optInt("code", 0);
        boolean hidden=component.optBoolean("hidden", true);
        // Tags are boxed Integers, so equals matches by value. Only views in components are
        // checked, so a built-in widget with the same tag is never removed.
        for(ImageTextButton view : components){
            if(view.getTag().equals(code)){
                this.removeView(view);
            }
        }
        if(!hidden){
            boolean isFront=component.optBoolean("isFront", true);
            int x=UZUtility.dipToPix(component.optInt("x", 0));
            int y=UZUtility.dipToPix(component.optInt("y", 0));
            int w=UZUtility.dipToPix(component.optInt("w", 0));
            int h=UZUtility.dipToPix(component.optInt("h", 0));
            String alpha=component.optString("alpha", "1.0");
            int alignment=component.optInt("alignment", 0);
            int radius=UZUtility.dipToPix(component.optInt("radius", 0));
            int textSize=component.optInt("textSize", 12);
            int border=component.optInt("border", 0);
            String text=component.optString("text", "");
            String borderColor=component.optString("borderColor", "#01000000");
            String textColor=component.optString("textColor", "#01000000");
            String backgroundColor=component.optString("backgroundColor", "#01000000");
            String processColor=component.optString("processColor", "#01000000");
            if(!borderColor.startsWith("#")){
                borderColor="#01000000";
            }
            if(!textColor.startsWith("#")){
                // textColor falls back to "#000000" here, unlike the other colors, which fall back
                // to "#01000000".
                textColor="#000000";
            }
            if(!backgroundColor.startsWith("#")){
                backgroundColor="#01000000";
            }
            if(!processColor.startsWith("#")){
                processColor="#01000000";
            }
            JSONObject rect=component.getJSONObject("rect");
            String pic=component.optString("pic", "");
            ImageTextButton itb=new ImageTextButton(getContext());
            // A pic ending in gif or GIF goes to setBackground(String) whatever its prefix.
            // Otherwise a widget path loads as a bitmap, passed even if null, and an http value
            // loads by URL.
            if(pic.endsWith("gif") || pic.endsWith("GIF")){
                itb.setBackground(pic);
            }else{
                if(pic.startsWith("widget")){
                    String realPath = mContext.makeRealPath(pic);
                    Bitmap bitmap=UZUtility.getLocalImage(realPath);
                    itb.setBackgroundImage(bitmap);
                }else if(pic.startsWith("http")){
                    itb.setBackground(pic);
                }
            }
            itb.setText(text);
            itb.setTextSize(textSize);
            itb.setTextColor(Color.parseColor(textColor));
            // The plain View background is cleared with setBackgroundColor(0) before the button's
            // own color, alpha and process color are applied.
            itb.setBackgroundColor(0);
            // alpha is parsed with Float.parseFloat, which throws NumberFormatException on a
            // non-numeric string. That is not a JSONException, so it propagates out of
            // setHolderData too.
            itb.setBackgroundColor(backgroundColor, Float.parseFloat(alpha), processColor);
            itb.setImageRect(rect);
            // alignment becomes a gravity through setLabelTextPosition. Values outside 0 to 9 keep
            // the text view's existing gravity.
            setLabelTextPosition(itb.getTextView(), alignment);
            itb.setRadius(radius);
            itb.setStrokeWidth(border);
            itb.setStrokeColor(Color.parseColor(borderColor));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.leftMargin=x;
            layoutParams.topMargin=y;
            itb.setTag(code);
            if(hidden){
                itb.setVisibility(INVISIBLE);
            }else{
                itb.setVisibility(VISIBLE);
            }
            // isFront true appends the button above all existing children. False inserts it at
            // index 0, beneath the inflated layout, so it is drawn first and any view over it
            // covers it.
            if(isFront){
                //front
                this.addView(itb, layoutParams);
            }else{
                //under
                this.addView(itb, 0, layoutParams);
            }
            // The button is tracked, so hideAllControls can remove it on the next bind.
            components.add(itb);
            // Custom buttons send the style's code with a fixed text, so the receiver tells them
            // apart by the code each entry configured.
            itb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("text", "自定义控件点击事件");
                            jo.put("vid", bean.getVid());
                            jo.put("userInfo", bean.getUserInfo());
                            listener.onClick(jo);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Below 10000 the count is shown as is. From 10000 up it is shown in units of ten thousand
     * with two decimals and a "W" suffix: 12345 gives 1.23W, 10000 gives 1.00W and 123456 gives
     * 12.35W.
     */
    private String getBigNum(int num){
        //num 9999-->9999   /10000W
        String s;
        if(num<10000){
            s=num+"";
        }else{
            double m=num/10000.0;
            DecimalFormat df=new DecimalFormat("#.00");
            s=df.format(m)+"W";
        }
        return s;
    }

    /**
     * Returns the model from the last setHolderData or setBean.
     */
    public VideoInfoModel getBean() {
        return bean;
    }

    /**
     * Replaces the model without rebinding. The views keep their content, but click handlers and
     * the next updateUserInfo read the new model.
     */
    public void setBean(VideoInfoModel bean) {
        this.bean = bean;
    }

    /**
     * Maps alignment 0 to 9 to a gravity: 0 center, 1 top, 2 horizontal center, 3 right, and 5 to
     * 7 along the bottom at left, center and right. 4, 8 and 9 combine top, bottom or vertical
     * center with CLIP_HORIZONTAL. Any other value leaves the gravity unchanged.
     */
    private void setLabelTextPosition(TextView label, int position){
        if(position == 0){
            label.setGravity(Gravity.CENTER);
        }else if(position == 1){
            label.setGravity(Gravity.TOP);
        }else if(position == 2){
            label.setGravity(Gravity.CENTER_HORIZONTAL);
        }else if(position == 3){
            label.setGravity(Gravity.RIGHT);
        }else if(position == 4){
            label.setGravity(Gravity.TOP|Gravity.CLIP_HORIZONTAL);
        }else if(position == 5){
            label.setGravity(Gravity.BOTTOM|Gravity.LEFT);
        }else if(position == 6){
            label.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        }else if(position == 7){
            label.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        }else if(position == 8){
            label.setGravity(Gravity.BOTTOM|Gravity.CLIP_HORIZONTAL);
        }else if(position == 9){
            label.setGravity(Gravity.CENTER_VERTICAL|Gravity.CLIP_HORIZONTAL);
        }
    }
}
