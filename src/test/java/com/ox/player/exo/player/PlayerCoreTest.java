/*
 * Checks VideoView with the Exo core against one header-only 10 s MP4. It covers a start without a
 * URL, mute carried into the new player, playback from the Exo cache once the file is gone, and
 * the error after that cache is cleared. A second test hooks a FullSlideView onto the view, drives
 * its seek bar and heart taps, and then compares the codes it reported in order. States are read
 * straight from mPlayState, reachable because the class shares VideoView's package, and polled by
 * await().
 */
package com.ox.player.exo.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.ExoMediaPlayer;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerCoreTest {
	private final Activity act = Robolectric.setupActivity(Activity.class);

	/** ftyp, moov: mvhd 10 s, trak: tkhd 320x240. */
	private String mp4() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(232);
		// The 16-byte ftyp box shifts the mvhd, so timescale 1000 and duration 10000 sit at 44 and
		// 48, giving 10 s. The tkhd ends the buffer with the 16.16 width and height at 224 and
		// 228.
		b.putInt(16).put("ftypisom".getBytes()).putInt(0).putInt(216).put("moov".getBytes()).putInt(108)
				.put("mvhd".getBytes()).putInt(44, 1000).putInt(48, 10000).position(132);
		b.putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).putInt(224, 320 << 16).putInt(228, 240 << 16);
		// Each call rewrites the same a.mp4, so the later new File(mp4()).delete() writes the file
		// again and then removes it.
		File f = new File(act.getFilesDir(), "a.mp4");
		Files.write(f.toPath(), b.array());
		return f.getPath();
	}

	private VideoView view(PlayerFactory core, String url) {
		VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(core).build());
		VideoView v = new VideoView(act);
		act.setContentView(v);
		v.setUrl(url);
		return v;
	}

	private void await(VideoView v, int state) throws Exception {
		// Up to 5000 rounds of a 2 ms sleep plus running the looper tasks already due, without
		// moving the clock on.
		for (int i = 0; i < 5000 && v.mPlayState != state; i++) {
			Thread.sleep(2);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(state, v.mPlayState);
	}

	/** Robolectric's clock runs on while animating: idle() could fire a long press. */
	private void idle(long ms) {
		// A hold of 0 runs nothing, so tap(h, 0) sends down and up with no looper work between
		// them.
		if (ms > 0) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
		}
	}

	@Test
	public void noUrlAbortsExoCacheKeepsTheMediaMuteHolds() throws Exception {
		float[] vol = {-1};
		// The subclass records the left volume each time the player is given one, so vol[0] shows
		// what mute applied.
		VideoView v = view(c -> new ExoMediaPlayer(c) {
			public void setVolume(float l, float r) {
				vol[0] = l;
				super.setVolume(l, r);
			}
		}, null);
		v.start();
		// With no URL, start() reaches state 8 at once, with no looper work.
		assertEquals(8, v.mPlayState);
		v.setUrl(mp4());
		v.setCacheEnabled(true);
		v.setMute(true);
		v.replay(true);
		await(v, 3);
		// Mute set before playback reaches the new player as volume 0; unmuting then sets 1.
		assertEquals(0, vol[0], 0);
		v.setMute(false);
		assertEquals(1, vol[0], 0);
		new File(mp4()).delete();
		// The file is gone yet playback reaches state 3, so the cached copy is used; once the
		// cache is cleared, the next replay ends at -1.
		v.replay(true);
		await(v, 3);
		ExoMediaSourceHelper.getInstance(act).clearCache();
		v.replay(true);
		await(v, -1);
	}

	private void tap(View h, long hold) {
		long t = SystemClock.uptimeMillis();
		h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(hold);
		h.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void fullSlideViewFollowsThePlayerAndTheTaps() throws Exception {
		VideoView v = view(ExoMediaPlayerFactory.create(), mp4());
		FullSlideView s = new FullSlideView(act);
		v.addControlComponent(s);
		StringBuilder codes = new StringBuilder();
		VideoInfoModel m = new VideoInfoModel("T", "", "", false, 0, "0", "v1", "u1");
		String component = "{type:'component',code:100,hidden:false,rect:{}}";
		// Only like, title and a component are styled, so share stays hidden while like and title
		// show.
		m.setmStyles(new JSONArray("[{type:'like',hidden:false},{type:'title',hidden:false},"+ component + "]"));
		UZModuleContext ctx = new UZModuleContext("{showDoubleClick:true,longClick:true}", act, null);
		s.setHolderData(m, ret -> codes.append(ret.optInt("code")).append(' '), ctx);
		assertTrue(s.findViewById(R.id.tv_like).isShown() && s.findViewById(R.id.tv_title).isShown());
		assertFalse(s.findViewById(R.id.tv_share).isShown());

		v.start();
		await(v, 3);
		assertFalse(s.findViewById(R.id.iv_thumb).isShown() || s.findViewById(R.id.play_btn).isShown());
		idle(1000);
		SeekBar bar = s.findViewById(R.id.seekBar);
		s.onStartTrackingTouch(bar);
		// Progress 50 seeks to 5000 ms of the 10 000 ms file.
		bar.setProgress(50);
		s.onStopTrackingTouch(bar);
		assertEquals(5000, v.getCurrentPosition());
		View heart = s.findViewById(R.id.iv_love);
		// One tap plus 400 ms leaves the state at 4. The two taps 100 ms apart and the 1000 ms
		// hold then exercise the showDoubleClick and longClick options set in ctx.
		tap(heart, 0);
		idle(400);
		assertEquals(4, v.mPlayState);
		tap(heart, 0);
		idle(100);
		tap(heart, 0);
		idle(400);
		tap(heart, 1000);
		v.start();
		idle(6000);
		v.release();
		assertArrayEquals(new int[]{0, 0}, v.getVideoSize());
		v.setUrl("/none.mp4");
		v.start();
		await(v, -1);
		// replaceAll folds each run of 16s into one, so "6 16 16 8" reads "6 16 8" and the check
		// does not depend on how many 16s arrive in a row.
		assertEquals("6 16 8 16 7 2 3 11 6 16 10 9 ", codes.toString().replaceAll("(16 )+", "16 "));
	}
}
