/*
 * Drives YJOxPlayerModule under Robolectric on local media, where a.mp4 lasts 10000 ms and b.mp4
 * lasts 6000 ms. Views go into win, the activity's content view. Module events land in events and
 * are counted by code, while each call's own results are returned by call. Playback and timers
 * advance only when the main looper is idled, so positions and delays are checked after idle or
 * await. The tests cover the fixed list player on the exo core, the ijk player with its cache, the
 * feed and live players, and HLS downloads.
 */
package com.dorrobex.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.view.FixzPlayView;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.ox.player.exo.player.VideoView;
import com.ox.player.exo.player.VideoViewManager;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The module as the host calls it: jsmethod_<name> with a call context, its views in the window. */
@RunWith(RobolectricTestRunner.class)
public class YJOxPlayerModuleTest {
	static final String A = new File("example/media/a.mp4").getAbsolutePath(), B = new File("example/media/b.mp4").getAbsolutePath();
	/**
	 * A lenient JSON fragment with single quotes and bare keys, which org.json accepts, listing
	 * items a and b.
	 */
	static final String DATA = "data:[{vid:'a',url:'" + A + "'},{vid:'b',url:'" + B + "'}]";
	final Activity act = Robolectric.setupActivity(Activity.class);
	final FrameLayout win = new FrameLayout(act);
	final List<JSONObject> events = new ArrayList<>();
	YJOxPlayerModule m;

	@Before
	public void setUp() throws Exception {
		act.setContentView(win);
		m = new YJOxPlayerModule(new UZWebView(act, win));
		// Registered before any test call, so events collects every event the module sends.
		m.jsmethod_addEventListener(new UZModuleContext("{}", act, (r, e, d) -> events.add(r)));
	}

	List<JSONObject> call(String name, String params) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		// Only results delivered during the call are in the list when it returns; later results
		// are appended to the same list, which hlsDownloads waits on.
		m.getClass().getMethod("jsmethod_" + name, UZModuleContext.class).invoke(m, new UZModuleContext(params, act, (r, e, d) -> out.add(r)));
		return out;
	}

	/** The codes of the call's results, in order. */
	String codes(String name, String params) throws Exception {
		// Codes are joined with spaces, for example two results with code 0 give "0 0".
		String s = "";
		for (JSONObject r : call(name, params)) s += r.getInt("code") + " ";
		return s.trim();
	}

	JSONObject one(String name, String params) throws Exception {
		List<JSONObject> out = call(name, params);
		assertEquals(1, out.size());
		return out.get(0);
	}

	int count(int code) {
		int n = 0;
		for (JSONObject e : events) n += e.optInt("code") == code ? 1 : 0;
		return n;
	}

	void await(BooleanSupplier c) throws Exception {
		// Up to 500 passes of 10 ms sleep plus running due main-looper tasks, about 5 s, before
		// the condition is asserted.
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(c.getAsBoolean());
	}

	int state(VideoView v) {
		return ReflectionHelpers.getField(v, "mPlayState");
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(View v, int y) {
		// Actions 0, 2 and 1 are down, move and up. The down is at y 99, so y 99 gives a tap in
		// place and y 400 a drag of 301 px downward.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 99, 99, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 2, 99, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 1, 99, y, 0));
	}

	@Test
	public void fixedListAndItsCalls() throws Exception {
		// Making the module asked for write access to external storage.
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
		// coreType 0 selects the exo factory, and the view is placed at margins x, y with size w
		// by h.
		call("fixdPlay", "{coreType:0,x:10,y:20,w:320,h:240," + DATA + "}");
		VideoView v = (VideoView) win.getChildAt(0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		assertEquals("10 20 320 240", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
		assertFalse(v instanceof FixzPlayView);
		assertTrue(VideoViewManager.getConfig().mPlayerFactory instanceof ExoMediaPlayerFactory);
		await(v::isPlaying);
		JSONObject info = one("getInfo", "{}");
		assertEquals("320 240 10000 a", info.get("w") + " " + info.get("h") + " " + info.get("duration") + " " + info.getJSONObject("item").get("vid"));
		assertEquals(10000, one("duration", "{}").getLong("duration"));

		// 4000 + 2000 ms idle × 1.5 speed gives 7000 ms.
		call("seekTo", "{position:4000}");
		call("setSpeed", "{speed:1.5}");
		assertEquals(1.5, one("getSpeed", "{}").getDouble("speed"), 0);
		idle(2000);
		assertEquals(7000, one("position", "{}").getLong("position"));
		// Volume 0 is stored in mLeft, and mute is kept as its own flag.
		call("setVolume", "{volume:0}");
		call("setMuted", "{isMute:true}");
		assertEquals(0f, (float) ReflectionHelpers.getField(v, "mLeft"), 0);
		assertTrue(ReflectionHelpers.getField(v, "mMute"));
		// The screenshot is a base64 PNG as wide as the 320 px container.
		byte[] png = Base64.decode(one("screenShot", "{}").getString("base64"), 0);
		assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		call("pause", "{}");
		assertEquals(VideoView.STATE_PAUSED, state(v));
		call("start", "{}");
		assertTrue(v.isPlaying());
		// replay starts over from near zero rather than from the earlier position.
		call("replay", "{}");
		await(v::isPlaying);
		assertTrue(v.getCurrentPosition() < 1000);
		call("hidePlay", "{}");
		assertFalse(v.isShown() || v.isPlaying());
		call("showPlay", "{}");
		assertTrue(v.isShown() && v.isPlaying());

		call("enterFullScreen", "{}");
		assertTrue(one("isFull", "{}").getBoolean("isFull"));
		call("exitFullScreen", "{}");
		assertFalse(v.isFullScreen());
		assertFalse(one("isLock", "{}").getBoolean("isLock"));

		call("showVipView", "{}");
		assertEquals(VideoView.STATE_PAUSED, state(v));
		call("hideVipView", "{}");
		assertTrue(v.isPlaying());
		// An ad with a time pauses playback; adSkip resumes it and sends event 33 once.
		call("adUpdate", "{time:9}");
		assertFalse(v.isPlaying());
		call("adSkip", "{}");
		assertTrue(v.isPlaying() && count(33) == 1);

		assertEquals("0", codes("addComponent", "{code:40,hidden:false,rect:{}}"));
		assertEquals("0", codes("updateComponent", "{code:41,hidden:false,rect:{}}"));
		assertNotNull(v.findViewWithTag(40));
		assertNotNull(v.findViewWithTag(41));
		// On this player danmaku text does not appear as a view.
		call("addDanmaku", "{text:'hi'}");
		ArrayList<View> found = new ArrayList<>();
		v.findViewsWithText(found, "hi", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.isEmpty());

		call("next", "{}");
		assertEquals("b", v.getCurrentItem().get("vid"));
		call("prev", "{}");
		assertEquals("a", v.getCurrentItem().get("vid"));
		call("playIndex", "{index:1}");
		// updateDataAtIndex with data replaces item 1; without data it leaves it as c.
		call("updateDataAtIndex", "{index:1,data:{vid:'c',url:'" + A + "'}}");
		call("updateDataAtIndex", "{index:1}");
		assertEquals("c", v.getCurrentItem().get("vid"));
		// updateAll replaces the list, and its first item d (b.mp4) plays with the 6000 ms
		// duration.
		call("updateAll", "{data:[{vid:'d',url:'" + B + "'}]}");
		assertEquals("d", v.getCurrentItem().get("vid"));
		await(v::isPlaying);
		assertEquals(6000, v.getDuration());

		call("adUpdate", "{time:1}");
		// Cleaning during a 1 s ad means the ad sends no second event 33, the view ends idle, and
		// later calls return -1.
		m.onClean();
		idle(1000);
		assertEquals(VideoView.STATE_IDLE, state(v));
		assertEquals(1, count(33));
		assertEquals("-1", codes("getSpeed", "{}"));
	}

	@Test
	public void fixzPlayCachesAndShowsDanmaku() throws Exception {
		call("fixzPlay", "{" + DATA + "}");
		VideoView v = (VideoView) win.getChildAt(0);
		assertTrue(v instanceof FixzPlayView);
		assertTrue(VideoViewManager.getConfig().mPlayerFactory instanceof IjkPlayerFactory);
		await(v::isPlaying);
		assertEquals("a", v.getCurrentItem().get("vid"));
		// Playing on this player writes a file into the video-cache folder.
		File cache = new File(act.getCacheDir(), "video-cache");
		await(() -> cache.list() != null && cache.list().length > 0);
		call("addDanmaku", "{text:'hi',isSelf:true}");
		ArrayList<View> found = new ArrayList<>();
		v.findViewsWithText(found, "hi", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertNotNull(found.get(0).getBackground());
		call("seekTo", "{position:1000}");
		// The seek produces exactly one event with code 8.
		await(() -> count(8) == 1);

		// A file is put in the exo cache folder so the test can show that clearCache empties both
		// folders.
		File exo = ReflectionHelpers.getField(ExoMediaSourceHelper.getInstance(act), "mCacheDir");
		exo.mkdirs();
		assertTrue(new File(exo, "x").createNewFile());
		assertEquals(0, one("clearCache", "{}").getInt("code"));
		assertEquals(0, cache.list().length + exo.list().length);

		call("adUpdate", "{time:1}");
		call("remove", "{}");
		idle(1000);
		assertEquals(VideoView.STATE_IDLE, state(v));
		assertEquals(0, count(33));
		// remove takes the view out of the window, sends no ad event, and later calls return -1.
		assertEquals(0, win.getChildCount());
		assertEquals("-1", codes("isLock", "{}"));
	}

	@Test
	public void feedAndItsCalls() throws Exception {
		// The feed wraps the VideoView in a container placed at x 5; its info reports 320 by 240
		// although the container is 480 high.
		call("dbPlay", "{x:5,w:320,h:480,hbNum:3," + DATA + "}");
		ViewGroup f = (ViewGroup) win.getChildAt(0);
		assertEquals(5, ((FrameLayout.LayoutParams) f.getLayoutParams()).leftMargin);
		VideoView v = (VideoView) f.getChildAt(0);
		await(v::isPlaying);
		JSONObject info = one("getInfo", "{}");
		assertEquals("320 240 a", info.get("w") + " " + info.get("h") + " " + info.getJSONObject("item").get("vid"));
		// A tap in place followed by 400 ms gives event 2 once.
		tap(f, 99);
		idle(400);
		assertEquals(1, count(2));
		call("start", "{}");

		// Progress 3 with hbNum 3 sends event 21. hongbaoAction without an action sends no more
		// within 4 s, and with action 1 it sends a second one within 3 s.
		call("setHBProgress", "{progress:3}");
		assertEquals(1, count(21));
		call("hongbaoAction", "{}");
		idle(4000);
		assertEquals(1, count(21));
		call("hongbaoAction", "{action:1}");
		idle(3000);
		assertEquals(2, count(21));

		// Two drags give event 20 only once until stopFresh, after which the next drag sends it
		// again.
		tap(f, 400);
		tap(f, 400);
		assertEquals(1, count(20));
		call("stopFresh", "{}");
		tap(f, 400);
		assertEquals(2, count(20));

		// Empty or missing data returns -1. Adding one item before moves the current item to index
		// 1, making the order z, a, b, y.
		assertEquals("-1", codes("addDataBefore", "{data:[]}"));
		assertEquals("-1", codes("addDataAfter", "{}"));
		assertEquals("0", codes("addDataBefore", "{data:[{vid:'z',url:'" + B + "'}]}"));
		assertEquals("0", codes("addDataAfter", "{data:[{vid:'y',url:'" + B + "'}]}"));
		assertEquals(1, one("getInfo", "{}").getJSONObject("item").getInt("index"));
		call("next", "{}");
		call("prev", "{}");
		call("playIndex", "{index:3}");
		assertEquals("y", one("getInfo", "{}").getJSONObject("item").get("vid"));
		// Pointing index 3 at a.mp4 replays it, now with a 10000 ms duration.
		call("updateDataAtIndex", "{index:3,url:'" + A + "'}");
		await(() -> v.isPlaying() && v.getDuration() == 10000);

		assertEquals("0", codes("updateStyles", "{styles:[{type:'userName',hidden:false}]}"));
		assertEquals("0", codes("updateUserInfo", "{userInfo:{userName:'U'}}"));
		assertEquals("U", ((TextView) f.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("0", codes("addStyle", "{colors:['#ff0000','#0000ff']}"));
		// The added style's two colours become the gradient behind the container's child 1.
		assertArrayEquals(new int[]{0xffff0000, 0xff0000ff}, ((GradientDrawable) f.getChildAt(1).getBackground()).getColors());
		assertEquals("-1", codes("addStyle", "{}"));
		assertEquals("0", codes("addComponent", "{code:50,hidden:false,rect:{}}"));
		assertEquals("0", codes("updateComponent", "{code:51,hidden:false,rect:{}}"));
		assertNotNull(f.findViewWithTag(51));

		call("enterFullScreen", "{}");
		assertTrue(one("isFull", "{}").getBoolean("isFull"));
		call("exitFullScreen", "{}");
		assertFalse(v.isFullScreen());
		// 5000 + 1000 ms idle × 2 speed gives 7000 ms.
		call("seekTo", "{position:5000}");
		call("setSpeed", "{speed:2}");
		idle(1000);
		assertEquals(7000, one("position", "{}").getLong("position"));
		assertEquals(10000, one("duration", "{}").getLong("duration"));

		call("fixdPlay", "{coreType:1," + DATA + "}");
		assertTrue(win.getChildAt(1) instanceof FixzPlayView);
		// With two players open, addComponent gives two results, and after onClean one window
		// child remains.
		assertEquals("0 0", codes("addComponent", "{code:52,hidden:false,rect:{}}"));
		m.onClean();
		assertEquals(1, win.getChildCount());
	}

	@Test
	public void liveFeed() throws Exception {
		call("zbPlay", "{url:'" + A + "'}");
		VideoView v = (VideoView) ((ViewGroup) win.getChildAt(0)).getChildAt(0);
		await(v::isPlaying);
		// Progress 500 on the live feed sends no event 21, and the tap gives event 2 without
		// pausing.
		call("setHBProgress", "{progress:500}");
		tap(win.getChildAt(0), 99);
		idle(400);
		assertTrue(v.isPlaying());
		assertEquals(0, count(21));
		assertEquals(1, count(2));
		call("remove", "{}");
		assertEquals(VideoView.STATE_IDLE, state(v));
		assertEquals(0, win.getChildCount());
	}

	@Test
	public void hlsDownloads() throws Exception {
		String url = "{url:'" + Uri.fromFile(new File("example/media/hls/index.m3u8").getAbsoluteFile()) + "'}";
		File dir = act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		BooleanSupplier done = () -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].list().length == 2;
		List<JSONObject> started = call("hlsStartDownload", url);
		await(done);
		await(() -> started.size() == 3);
		// The start call's third result has code 1. Stopping removes the folder and sends a fourth
		// result to that same start call.
		assertEquals(1, started.get(2).getInt("code"));
		assertEquals("0", codes("hlsStopDownload", url));
		await(() -> dir.list().length == 0 && started.size() == 4);
		call("hlsStartDownload", url);
		await(done);
		assertEquals("0", codes("hlsRemoveDownload", url));
		await(() -> dir.list().length == 0);
		// Without a url, each of the three download calls returns -1.
		assertEquals("-1 -1 -1", codes("hlsStartDownload", "{}") + " " + codes("hlsStopDownload", "{}") + " " + codes("hlsRemoveDownload", "{}"));
	}
}
