package com.dorrobex.module.tiny.view;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Outline;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.ox.player.exo.player.*;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixdPlayViewTest {
	Activity a = Robolectric.setupActivity(Activity.class);
	List<Integer> codes = new ArrayList<>();
	UZModuleContext ctx;

	FixdPlayView view(boolean ijk, boolean danmaku) throws Exception {
		VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(ijk ? IjkPlayerFactory.create() : null).build());
		FixdPlayView v = new FixzPlayView(a);
		v.setCacheEnabled(true);
		String data = "";
		for (int i = 0; i < 2; i++) {
			ByteBuffer b = ByteBuffer.allocate(136).putInt(136).putInt(0x6d6f6f76).putInt(28).putInt(0x6d766864).putLong(0).putInt(0).putInt(1000).putInt(3000)
					.putInt(100).putInt(0x7472616b).putInt(92).putInt(0x746b6864).put(new byte[76]).putInt(320 << 16).putInt(240 << 16);
			File f = new File(a.getFilesDir(), i + ".mp4");
			Files.write(f.toPath(), b.array());
			data += ",{vid:'v" + i + "',thumb:'t" + i + "',url:'" + f + "'}";
		}
		ctx = new UZModuleContext("{data:[" + data.substring(1) + "]}", a, null);
		v.setPlayData(ctx, new UZModuleContext("", a, (r, e, d) -> codes.add(r.optInt("code"))), danmaku, 20);
		a.setContentView(v);
		return v;
	}

	void await(VideoView v, int state) throws Exception {
		for (int i = 0; i < 400 && v.getCurrentPlayState() != state; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(state, v.getCurrentPlayState());
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	void tap(FixdPlayView v) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2, v.getHeight() / 2, 0));
	}

	@Test
	public void playsTheListInTurn() throws Exception {
		FixdPlayView v = view(false, false);
		assertEquals(VISIBLE, v.mCover.getVisibility());
		assertEquals("t0", v.mCover.getImageUrl());
		await(v, 3);
		assertEquals(GONE, v.mCover.getVisibility());
		idle(3000);
		await(v, 3);
		assertEquals("v1", v.getCurrentItem().get("vid"));
		assertTrue(codes.containsAll(Arrays.asList(30, 6, 16, 10)));
		v.next();
		v.prev();
		v.prev();
		v.playIndex(1);
		assertEquals("v1", v.getCurrentItem().get("vid"));
		v.updateData(1, new VideoInfoModel("", "", "", false, 0, "", "v9", ""));
		assertEquals("v9", v.getCurrentItem().get("vid"));
		await(v, 8);
		v.updateAll(new ArrayList<>());
		v.clean();
		assertEquals(0, v.getCurrentPlayState());
	}

	@Test
	public void tapLockFullScreenRadius() throws Exception {
		FixdPlayView v = view(false, false);
		await(v, 3);
		tap(v);
		assertEquals(4, v.getCurrentPlayState());
		v.mLock.performClick();
		tap(v);
		assertTrue(v.isLock());
		assertEquals(4, v.getCurrentPlayState());
		v.mLock.performClick();
		tap(v);
		assertEquals(3, v.getCurrentPlayState());
		v.mFull.performClick();
		assertTrue(v.isFullScreen());
		v.mFull.performClick();
		assertFalse(v.isFullScreen());
		Outline o = new Outline();
		v.getOutlineProvider().getOutline(v, o);
		assertEquals(20, o.getRadius(), 0);
	}

	@Test
	public void vipAdAndComponents() throws Exception {
		FixdPlayView v = view(false, false);
		v.adUpdate(new JSONObject());
		await(v, 4);
		v.skip();
		assertNull(v.mAd);
		assertEquals(3, v.getCurrentPlayState());
		v.adUpdate(new JSONObject("{time:1}"));
		idle(1000);
		await(v, 3);
		assertTrue(codes.contains(33));
		v.addVipView();
		v.mVip.performClick();
		assertEquals(4, v.getCurrentPlayState());
		v.removeVipView();
		assertEquals(3, v.getCurrentPlayState());
		assertTrue(codes.contains(31));
		JSONObject c = new JSONObject("{code:40,hidden:false,rect:{}}");
		v.addComponent(c, ctx);
		android.view.View first = v.findViewWithTag(40);
		v.addComponent(c, ctx);
		assertNull(first.getParent());
		assertNotNull(v.findViewWithTag(40));
	}

	@Test
	public void danmakuOnlyWhenOn() throws Exception {
		FixzPlayView off = (FixzPlayView) view(false, false);
		off.addDanmaku("x", false);
		assertNull(off.mDanmaku);
		FixzPlayView v = (FixzPlayView) view(false, true);
		idle(10);
		v.addDanmaku("hi", true);
		TextView t = (TextView) v.mDanmaku.getChildAt(0);
		assertEquals("hi", t.getText().toString());
		assertNotNull(t.getBackground());
		float x = t.getTranslationX();
		idle(3000);
		assertTrue(t.getTranslationX() < x);
		idle(3100);
		assertEquals(0, v.mDanmaku.getChildCount());
	}

	@Test
	public void ijkPlaysACachedCopyTillCleared() throws Exception {
		FixdPlayView v = view(true, false);
		File cache = new File(a.getCacheDir(), "video-cache");
		for (int i = 0; i < 400 && !new File(cache, Integer.toHexString(new File(a.getFilesDir(), "0.mp4").toString().hashCode())).exists(); i++)
			Thread.sleep(5);
		new File(a.getFilesDir(), "0.mp4").delete();
		v.playIndex(0);
		await(v, 3);
		ProxyVideoCacheManager.clearAllCache(a);
		v.playIndex(0);
		await(v, -1);
	}
}
