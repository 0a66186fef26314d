/*
 * Drives a FixzPlayView under Robolectric with two tiny MP4 files written to the activity's files
 * folder. It checks list playback, touch locking, the VIP, ad, component and danmaku layers, and
 * cached playback with the Ijk core. Each test builds its view through view(), which sets the
 * player factory in VideoViewManager's config before creating the view. Codes the view reports
 * land in the shared codes list. Playback state is read from a private field and polled by await()
 * while the main looper runs.
 */
package com.dorrobex.module.tiny.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Outline;
import android.os.*;
import android.view.*;

import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.player.*;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.ByteBuffer;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FixdPlayViewTest {
	Activity a = Robolectric.setupActivity(Activity.class);
	List<Integer> codes = new ArrayList<>();

	/** Two items: header-only MP4s of 3 s. */
	FixzPlayView view(boolean ijk, boolean dm) throws Exception {
		VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(ijk ? IjkPlayerFactory.create() : ExoMediaPlayerFactory.create()).build());
		FixzPlayView v = new FixzPlayView(a);
		v.setCacheEnabled(true);
		String data = "";
		for (int i = 0; i < 2; i++) {
			// The moov box is sized to the whole 136 bytes. Its mvhd has timescale 1000 at offset
			// 28 and duration 3000 at offset 32, which gives the 3 s. A trak and tkhd then run to
			// the end of the buffer.
			ByteBuffer b = ByteBuffer.allocate(136).putInt(136).put("moov".getBytes()).putInt(28).put("mvhd".getBytes())
					.putInt(28, 1000).putInt(32, 3000).position(36).putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
			// Width and height go in the last two ints of the tkhd as 16.16 fixed point, so 320 <<
			// 16 is 320 pixels; the Ijk test reopens 0.mp4 by this path.
			Path f = Files.write(a.getFilesDir().toPath().resolve(i + ".mp4"), b.putInt(128, 320 << 16).putInt(132, 240 << 16).array());
			data += ",{vid:'v" + i + "',thumb:'t" + i + "',url:'" + f + "'}";
		}
		// substring(1) drops the leading comma of the first item. The second context's callback
		// records each reported code. The 20 comes back as the outline radius in tapLockRadius,
		// and dm decides whether addDanmaku builds mDanmaku.
		v.setPlayData(new UZModuleContext("{data:[" + data.substring(1) + "]}", a, null), new UZModuleContext("", a, (r, e, d) -> codes.add(r.optInt("code"))), dm, 20);
		a.setContentView(v);
		return v;
	}

	void await(VideoView v, int state) throws Exception {
		for (int i = 0; i < 2000 && state(v) != state; i++, idle(0))
			Thread.sleep(5);
		assertEquals(state, state(v));
	}

	int state(VideoView v) {
		// mPlayState is read by reflection because this class sits outside VideoView's package.
		return ReflectionHelpers.getField(v, "mPlayState");
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 99, 99, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 1, 99, 99, 0));
	}

	@Test
	public void playsTheListInTurn() throws Exception {
		FixzPlayView v = view(false, false);
		assertTrue(v.mCover.isShown());
		assertEquals("t0", v.mCover.getImageUrl());
		await(v, 3);
		assertFalse(v.mCover.isShown());
		idle(3000);
		await(v, 3);
		assertEquals("v1", v.getCurrentItem().get("vid"));
		assertTrue(codes.containsAll(Arrays.asList(6, 16, 10)));
		// Starting on v1, the first prev reaches v0 and the second stays there, so prev does not
		// wrap round to the last item.
		v.prev();
		v.prev();
		assertEquals("v0", v.getCurrentItem().get("vid"));
	}

	@Test
	public void tapLockRadius() throws Exception {
		FixzPlayView v = view(false, false);
		await(v, 3);
		tap(v);
		await(v, 4);
		v.mLock.performClick();
		// Once locked, the same tap leaves the state at 4 instead of changing it.
		tap(v);
		assertTrue(v.isLock());
		assertEquals(4, state(v));
		Outline o = new Outline();
		v.getOutlineProvider().getOutline(v, o);
		assertEquals(20, o.getRadius(), 0);
		v.addDanmaku("x", false);
		assertNull(v.mDanmaku);
	}

	@Test
	public void vipAdComponentsDanmaku() throws Exception {
		FixzPlayView v = view(false, true);
		v.adUpdate(new JSONObject("{time:1}"));
		idle(1000);
		await(v, 3);
		v.addVipView();
		v.mVip.performClick();
		await(v, 4);
		v.removeVipView();
		await(v, 3);
		assertTrue(codes.containsAll(Arrays.asList(31, 33)));
		JSONObject c = new JSONObject("{code:40,hidden:false,rect:{}}");
		// Adding a second component with code 40 detaches the first view and leaves a new one
		// tagged 40.
		v.addComponent(c, null);
		View first = v.findViewWithTag(40);
		v.addComponent(c, null);
		assertNull(first.getParent());
		assertNotNull(v.findViewWithTag(40));
		v.addDanmaku("hi", false);
		View t = v.mDanmaku.getChildAt(0);
		float x = t.getTranslationX();
		// The text has moved left after 3 s, and after 6.1 s in all it has left the layer.
		idle(3000);
		assertTrue(t.getTranslationX() < x);
		idle(3100);
		assertEquals(0, v.mDanmaku.getChildCount());
	}

	@Test
	public void ijkPlaysACachedCopyTillCleared() throws Exception {
		FixzPlayView v = view(true, false);
		String f = a.getFilesDir() + "/0.mp4";
		// Waits up to 2000 rounds of 5 ms for the proxy to return a URL other than the file path.
		// The file is then deleted, so the next play can only use the cached copy.
		for (int i = 0; i < 2000 && ProxyVideoCacheManager.getProxyUrl(a, f).equals(f); i++)
			Thread.sleep(5);
		new java.io.File(f).delete();
		v.playIndex(0);
		await(v, 3);
		ProxyVideoCacheManager.clearAllCache(a);
		v.playIndex(0);
		await(v, -1);
	}
}
