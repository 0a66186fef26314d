/*
 * Plays through one player at a time, made by the configured factory. startPlay makes the player,
 * gives it the listener, speed, volume and any surface, then prepares it, and onPrepared seeks and
 * starts it. Every state change goes through setPlayState, which starts or stops the one-second
 * progress ticker and then tells each control component, in the order they were added. RenderView
 * owns the Surface and sizes itself from mVideoSize and the scale type. Full screen moves
 * mPlayerContainer, with the render view and the component views inside it, into the activity's
 * decor view. All timed work is posted to a main-looper Handler.
 */
package com.ox.player.exo.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a url through the player that VideoViewManager.getConfig()'s factory made (taken when the
 * view is made), on a TextureView, and tells its control components. To play
 * another url: release(), setUrl(url), start(). The list-player members at the end do nothing here;
 * the list player views give them their behaviour.
 */
public class VideoView extends FrameLayout implements AbstractPlayer.PlayerEventListener {

	/**
	 * STATE_START_ABORT is 8, above STATE_PREPARED, so isInPlaybackState has to exclude it by
	 * name, while STATE_ERROR, idle and preparing fall below the >= STATE_PREPARED test.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	public static final int STATE_BUFFERING = 6;
	public static final int STATE_BUFFERED = 7;
	public static final int STATE_START_ABORT = 8;

	public static final int PLAYER_NORMAL = 10;
	public static final int PLAYER_FULL_SCREEN = 11;

	/**
	 * The black frame that holds the render view and every component view; full screen moves it as
	 * one unit while the VideoView itself stays where it is.
	 */
	protected final FrameLayout mPlayerContainer;
	protected AbstractPlayer mMediaPlayer;
	protected String mUrl;
	protected boolean mCacheEnabled;
	protected int mPlayState = STATE_IDLE;
	protected int mPlayerState = PLAYER_NORMAL;
	/**
	 * The order of this list is the order in which components are told of every event.
	 */
	protected final List<IControlComponent> mComponents = new ArrayList<>();

	/**
	 * Read once, when the view is made, so a later VideoViewManager.setConfig does not change the
	 * core of an existing view.
	 */
	private final PlayerFactory mPlayerFactory;
	private final ControlWrapper mControlWrapper = new ControlWrapper(this);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final RenderView mRenderView;
	/**
	 * Null until the TextureView's surface texture exists, and null again after it is destroyed;
	 * startPlay hands it to a new player only when it is set.
	 */
	private Surface mSurface;
	/**
	 * Width and height in pixels; zeros mean the size is unknown, and RenderView then takes the
	 * whole measure spec.
	 */
	private final int[] mVideoSize = {0, 0};
	/**
	 * Speed and volume are kept here so that they carry over to each new player that startPlay
	 * makes.
	 */
	private float mSpeed = 1f, mLeft = 1f, mRight = 1f;
	private boolean mMute, mLocked, mProgressOn;
	/**
	 * Milliseconds to seek to at the next onPrepared; replay sets it and onPrepared clears it, so
	 * it is used once.
	 */
	private long mSeekOnStart;

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};
	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			setComponentsVisible(false);
		}
	};

	public VideoView(Context context) {
		super(context);
		// A config must be set in VideoViewManager before any VideoView is made; with none,
		// reading mPlayerFactory throws NullPointerException.
		VideoViewConfig config = VideoViewManager.getConfig();
		mPlayerFactory = config.mPlayerFactory;
		mPlayerContainer = new FrameLayout(context);
		mPlayerContainer.setBackgroundColor(Color.BLACK);
		addView(mPlayerContainer, matchParent());
		mRenderView = new RenderView(context);
		// The render view wraps its content and is centred, so the size set in
		// RenderView.onMeasure decides the letterboxing.
		mPlayerContainer.addView(mRenderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setCacheEnabled(boolean enabled) {
		mCacheEnabled = enabled;
	}

	/** Plays the url from idle (STATE_START_ABORT when there is none), or resumes. */
	public void start() {
		// In STATE_ERROR or STATE_PREPARING nothing happens here; after an error, release() is
		// needed before start() will make a new player.
		if (mPlayState == STATE_IDLE || mPlayState == STATE_START_ABORT) {
			startPlay();
		} else if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			setPlayState(STATE_PLAYING);
		}
	}

	protected void startPlay() {
		if (TextUtils.isEmpty(mUrl)) {
			setPlayState(STATE_START_ABORT);
			return;
		}
		// A new player for each play. The listener is set before prepareAsync so that onPrepared
		// reaches this view, and speed and volume are applied again from the fields.
		mMediaPlayer = mPlayerFactory.createPlayer(getContext());
		mMediaPlayer.setPlayerEventListener(this);
		mMediaPlayer.setSpeed(mSpeed);
		applyVolume();
		// With no surface yet, onSurfaceTextureAvailable passes it to this player when it arrives.
		if (mSurface != null) {
			mMediaPlayer.setSurface(mSurface);
		}
		mMediaPlayer.setDataSource(mUrl, mCacheEnabled);
		mMediaPlayer.prepareAsync();
		setPlayState(STATE_PREPARING);
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			setPlayState(STATE_PAUSED);
		}
	}

	/** Plays the url again, from the start or from where it is. */
	public void replay(boolean resetPosition) {
		// The position is read before release(), because once the player is dropped
		// getCurrentPosition returns 0.
		long position = resetPosition ? 0 : getCurrentPosition();
		release();
		// Set after release(), which zeroes mSeekOnStart; startPlay is called directly, so an
		// empty url ends in STATE_START_ABORT.
		mSeekOnStart = position;
		startPlay();
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mSeekOnStart = 0;
		// The size is cleared so that RenderView falls back to the full spec until the next player
		// reports its own size.
		mVideoSize[0] = mVideoSize[1] = 0;
		setPlayState(STATE_IDLE);
	}

	protected boolean isInPlaybackState() {
		// PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, BUFFERING and BUFFERED pass this check;
		// ERROR, IDLE, PREPARING and START_ABORT do not.
		return mMediaPlayer != null && mPlayState >= STATE_PREPARED && mPlayState != STATE_START_ABORT;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public void seekTo(long position) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(position);
		}
	}

	public long getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
		if (mMediaPlayer != null) {
			mMediaPlayer.setSpeed(speed);
		}
	}

	public void setVolume(float left, float right) {
		mLeft = left;
		mRight = right;
		applyVolume();
	}

	public void setMute(boolean mute) {
		mMute = mute;
		applyVolume();
	}

	private void applyVolume() {
		if (mMediaPlayer != null) {
			// Mute is applied here rather than stored in mLeft and mRight, so unmuting restores
			// the last volume set.
			mMediaPlayer.setVolume(mMute ? 0 : mLeft, mMute ? 0 : mRight);
		}
	}

	public int[] getVideoSize() {
		// The array is cloned so that callers cannot change the size RenderView measures with.
		return mVideoSize.clone();
	}

	/** 0 fits the video in, 3 fills the view, 5 crops the video to fill it. */
	public void setScreenScaleType(int type) {
		mRenderView.mScale = type;
		mRenderView.requestLayout();
	}

	/** A bitmap of the video area. */
	public Bitmap doScreenShot() {
		// When the texture is not available, or getBitmap gives null, the whole container is drawn
		// instead; Math.max(1, ...) keeps a zero-sized view from making createBitmap throw.
		Bitmap bitmap = mRenderView.isAvailable() ? mRenderView.getBitmap() : null;
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(Math.max(1, mPlayerContainer.getWidth()), Math.max(1, mPlayerContainer.getHeight()), Bitmap.Config.ARGB_8888);
			mPlayerContainer.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/** The component's view goes over the video, in the order added. */
	public void addControlComponent(IControlComponent component) {
		mComponents.add(component);
		// A component with no view is still attached and still gets every event; its view is
		// stacked above those added before it.
		component.attach(mControlWrapper);
		if (component.getView() != null) {
			mPlayerContainer.addView(component.getView(), matchParent());
		}
	}

	protected void setPlayState(int playState) {
		// The state is stored first, so a tick run from here already sees the new state.
		mPlayState = playState;
		if (playState == STATE_PLAYING) {
			startProgress();
		} else if (playState == STATE_PLAYBACK_COMPLETED && mProgressOn) {
			stopProgress();
			tick();
		} else if (playState != STATE_BUFFERING && playState != STATE_BUFFERED) {
			stopProgress();
		}
		for (IControlComponent c : mComponents) {
			c.onPlayStateChanged(playState);
		}
	}

	protected void setPlayerState(int playerState) {
		mPlayerState = playerState;
		for (IControlComponent c : mComponents) {
			c.onPlayerStateChanged(playerState);
		}
	}

	private void tick() {
		// The long milliseconds are cast to int, so values above Integer.MAX_VALUE (about 24.8
		// days) wrap.
		int duration = (int) getDuration(), position = (int) getCurrentPosition();
		for (IControlComponent c : mComponents) {
			c.setProgress(duration, position);
		}
		if (mProgressOn) {
			mHandler.postDelayed(mProgress, 1000);
		}
	}

	/** Progress ticks to the components each second, from now. */
	public void startProgress() {
		// Pending ticks are removed first, so repeated PLAYING states keep a single chain; post
		// gives an immediate tick, and each tick then reposts itself 1000 ms later.
		mHandler.removeCallbacks(mProgress);
		mProgressOn = true;
		mHandler.post(mProgress);
	}

	public void stopProgress() {
		mProgressOn = false;
		mHandler.removeCallbacks(mProgress);
	}

	/** The components are told to hide 4 seconds from now. */
	public void startFadeOut() {
		// Cancelling first restarts the 4000 ms countdown, so each call pushes the hide further
		// back.
		stopFadeOut();
		mHandler.postDelayed(mFadeOut, 4000);
	}

	public void stopFadeOut() {
		mHandler.removeCallbacks(mFadeOut);
	}

	protected void setComponentsVisible(boolean visible) {
		// One 300 ms animation object is shared by all components.
		AlphaAnimation anim = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		anim.setDuration(300);
		for (IControlComponent c : mComponents) {
			c.onVisibilityChanged(visible, anim);
		}
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
		for (IControlComponent c : mComponents) {
			c.onLockStateChanged(locked);
		}
	}

	public boolean isLock() {
		return mLocked;
	}

	public boolean isFullScreen() {
		return mPlayerState == PLAYER_FULL_SCREEN;
	}

	/** The video and its components move over the whole activity window. */
	public void enterFullScreen() {
		setFullScreen(true);
	}

	public void stopFullScreen() {
		setFullScreen(false);
	}

	private void setFullScreen(boolean full) {
		Context context = getContext();
		// The Activity is found by unwrapping ContextWrappers; without one, or when already in the
		// requested mode, nothing changes.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (full == isFullScreen() || !(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
		(full ? (ViewGroup) activity.getWindow().getDecorView() : this).addView(mPlayerContainer, full ? -1 : 0, matchParent());
		// Index -1 adds the container on top of the decor view's children, and index 0 puts it
		// back under any other children of this view.
		setPlayerState(full ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
	}

	private static LayoutParams matchParent() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onPrepared() {
		// Components see PREPARED before PLAYING, and every prepare starts playback at once; the
		// replay position is sought before start.
		setPlayState(STATE_PREPARED);
		if (mSeekOnStart > 0) {
			mMediaPlayer.seekTo(mSeekOnStart);
			mSeekOnStart = 0;
		}
		mMediaPlayer.start();
		setPlayState(STATE_PLAYING);
	}

	@Override
	public void onBuffering(boolean buffering) {
		// After buffering ends the state stays BUFFERED, not PLAYING, and still counts as a
		// playback state because 7 >= STATE_PREPARED.
		setPlayState(buffering ? STATE_BUFFERING : STATE_BUFFERED);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		mVideoSize[0] = width;
		mVideoSize[1] = height;
		// The new layout reruns RenderView.onMeasure with this size.
		mRenderView.requestLayout();
	}

	@Override
	public void onCompletion() {
		setPlayState(STATE_PLAYBACK_COMPLETED);
	}

	@Override
	public void onError() {
		setPlayState(STATE_ERROR);
	}

	/** The video surface, sized by the video size and the scale type. */
	private class RenderView extends TextureView implements TextureView.SurfaceTextureListener {
		int mScale;

		RenderView(Context context) {
			super(context);
			setSurfaceTextureListener(this);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
			int vw = mVideoSize[0], vh = mVideoSize[1];
			// Example, a 1080x1920 spec with 1920x1080 video: fitting takes min(0.5625, 1.778),
			// giving 1080x608 (607.5 rounded); type 5 takes max, giving 3413x1920. Any type other
			// than 3 and 5 fits.
			if (vw > 0 && vh > 0 && mScale != 3) {
				float s = mScale == 5 ? Math.max(w / (float) vw, h / (float) vh) : Math.min(w / (float) vw, h / (float) vh);
				w = Math.round(vw * s);
				h = Math.round(vh * s);
			}
			setMeasuredDimension(w, h);
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			// The surface is kept so that a player made later in startPlay can be given it.
			mSurface = new Surface(texture);
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(mSurface);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			// The player is detached before the surface is released; returning true lets the
			// TextureView release the SurfaceTexture.
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(null);
			}
			mSurface.release();
			mSurface = null;
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	}

	// The list player's members: FixdPlayView gives them their behaviour.

	public void setPlayData(UZModuleContext context, UZModuleContext listener, boolean danmaku, int radius) {
	}

	public void updateData(int index, VideoInfoModel model) {
	}

	public void updateAll(List<VideoInfoModel> models) {
	}

	public void addComponent(JSONObject component, UZModuleContext context) throws JSONException {
	}

	public void addVipView() {
	}

	public void removeVipView() {
	}

	public void next() {
	}

	public void prev() {
	}

	public void playIndex(int index) {
	}

	/**
	 * The base view has no list, so there is no current item here.
	 */
	public JSONObject getCurrentItem() {
		return null;
	}

	public void addDanmaku(String text, boolean isSelf) {
	}

	public void skip() {
	}

	public void adUpdate(JSONObject ad) {
	}

	public void clean() {
		// clean releases the player and returns the view to STATE_IDLE.
		release();
	}
}
