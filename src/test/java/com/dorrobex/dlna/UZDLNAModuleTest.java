/*
 * Drives UZDLNAModule through its jsmethod_ calls under Robolectric, with a DlnaRenderer named
 * Test TV listening on the port in the upnp.search.address property. Every result is turned into a
 * string in out (the JSON, or the error's msg), and await waits for a given count of results.
 * Timing is driven by idling the main looper, so 300 ms after startSearch the search has bound
 * ClingUpnpService and reports devices. The tests cover the search, its timeout, unbinding,
 * casting, the controls and formatTime parsing.
 */
package com.dorrobex.dlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.zane.androidupnp.entity.ClingDeviceList;
import com.zane.androidupnp.service.ClingUpnpService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import standin.DlnaRenderer;

@RunWith(RobolectricTestRunner.class)
public class UZDLNAModuleTest {

	private static final String OK = "{\"status\":true}";
	/**
	 * The message each control returns while nothing is being cast.
	 */
	private static final String NOT_CASTING = "没有开始投屏";
	private static final String URL = "http://media.test/a.mp4?x=1&y=2";
	/**
	 * The findDevice event for the single renderer, listed at index xh 0.
	 */
	private static final String FOUND = "{\"status\":true,\"evenType\":\"findDevice\",\"data\":[{\"xh\":0,\"name\":\"Test TV\"}]}";

	private final List<String> out = new ArrayList<>();
	private Activity activity;
	private UZDLNAModule module;
	private DlnaRenderer tv;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		module = new UZDLNAModule(new UZWebView(activity, new FrameLayout(activity)));
		Intent bind = new Intent(activity, ClingUpnpService.class);
		ShadowApplication app = shadowOf(activity.getApplication());
		// The shadow application returns the real service's binder for this intent, so bindService
		// connects at once.
		app.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.setupService(ClingUpnpService.class).onBind(bind));
		app.setUnbindServiceCallsOnServiceDisconnected(false); // as Android
	}

	@After
	public void tearDown() throws Exception {
		module.onClean();
		if (tv != null) {
			tv.close();
		}
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Up to 300 passes of 10 ms sleep plus running due main-looper tasks, about 3 s. If fewer than
	 * n results arrive, out.get throws.
	 */
	private String await(int n) throws InterruptedException {
		for (int i = 0; i < 300 && out.size() < n; i++) {
			Thread.sleep(10);
			idle(0);
		}
		return out.get(n - 1);
	}

	private UZModuleContext ctx(String params) {
		return new UZModuleContext(params, activity, (ret, err, delete) -> out.add(err == null ? ret.toString() : err.optString("msg")));
	}

	private String call(String method, String params) throws Exception {
		// The index is taken before the call, so the wait is for this call's own result.
		int n = out.size() + 1;
		UZDLNAModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, ctx(params));
		return await(n);
	}

	private String search() throws Exception {
		int n = out.size() + 1;
		module.jsmethod_startSearch(ctx("{}"));
		idle(300);
		return await(n);
	}

	private void cast() throws Exception {
		// The property must be host:port; element 1 of the split is the port the renderer listens
		// on.
		tv = new DlnaRenderer("Test TV", Integer.parseInt(System.getProperty("upnp.search.address").split(":")[1]));
		assertEquals(FOUND, search());
		assertEquals(OK, call("startDLNA", "{\"xh\":0,\"url\":\"" + URL + "\"}"));
	}

	@Test
	public void startSearchFindsTheRendererAndASecondSearchStartsOver() throws Exception {
		cast();
		// Five more seconds with a device found add no timeOut event, so out still holds only
		// FOUND and OK.
		idle(5000);
		assertEquals(2, out.size());
		// A second search unbinds the first connection and empties the device list before
		// searching again.
		module.jsmethod_startSearch(ctx("{}"));
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertEquals(0, ClingDeviceList.getInstance().getClingDeviceList().size());
		idle(300);
		assertEquals(FOUND, await(3));
	}

	@Test
	public void startSearchTimesOutFiveSecondsAfterBinding() {
		module.jsmethod_startSearch(ctx("{}"));
		// Two searches before binding leave nothing unbound and yield a single timeOut, which
		// comes at 5300 ms and not at 5299.
		module.jsmethod_startSearch(ctx("{}"));
		assertEquals(0, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		idle(300 + 4999);
		assertEquals(0, out.size());
		idle(1);
		assertEquals("[{\"status\":true,\"evenType\":\"timeOut\"}]", out.toString());
	}

	@Test
	public void startDLNAChecksItsParamsAndCasts() throws Exception {
		// Before any search startDLNA answers with an error message and casts nothing.
		assertEquals("没有发现设备", call("startDLNA", "{\"url\":\"" + URL + "\"}"));
		cast();
		assertEquals(URL, tv.getUri());
		assertEquals("PLAYING", tv.getState());
		assertEquals("xh no find", call("startDLNA", "{\"xh\":1,\"url\":\"" + URL + "\"}"));
		assertEquals("url is null", call("startDLNA", "{\"xh\":0}"));
	}

	@Test
	public void controlsActOnTheRendererOnlyWhileCasting() throws Exception {
		for (String m : new String[] { "stopDLNA", "pause", "play", "seek", "volume", "getPosition", "playUrl" }) {
			assertEquals(NOT_CASTING, call(m, "{}"));
		}
		cast();
		assertEquals(OK, call("pause", "{}"));
		assertEquals("PAUSED_PLAYBACK", tv.getState());
		assertEquals(2, tv.getSubscriptions());
		// Pausing a renderer that is already paused returns status false.
		assertEquals("{\"status\":false}", call("pause", "{}"));
		assertEquals(OK, call("play", "{}"));
		assertEquals("PLAYING", tv.getState());
		assertEquals(OK, call("volume", "{\"volume\":30}"));
		assertEquals(30, tv.getVolume());
		// With no volume given, the renderer is set to 50.
		assertEquals(OK, call("volume", "{}"));
		assertEquals(50, tv.getVolume());
		assertEquals(OK, call("stopDLNA", "{}"));
		assertEquals("STOPPED", tv.getState());
		assertEquals(NOT_CASTING, call("play", "{}"));
	}

	@Test
	public void getPositionGivesSecondsAfterSeek() throws Exception {
		cast();
		call("pause", "{}");
		// After seeking to 90 s the renderer reports position 90 within its 600 s duration.
		assertEquals(OK, call("seek", "{\"process\":90}"));
		assertEquals("{\"status\":true,\"data\":{\"Duration\":600,\"CurrentPosition\":90}}", call("getPosition", "{}"));
		// formatTime reads h:mm:ss or mm:ss as seconds, for example 1:02:03 gives 3600 + 120 + 3 =
		// 3723. A fractional part is dropped (0:01:30.500 gives 90), and four fields, empty text
		// or non-digits give 0.
		assertEquals(3723, module.formatTime("1:02:03"));
		assertEquals(123, module.formatTime("02:03"));
		assertEquals(0, module.formatTime(""));
		assertEquals(0, module.formatTime("1:2:3:4"));
		assertEquals(90, module.formatTime("0:01:30.500"));
		assertEquals(0, module.formatTime("--:--:--"));
	}

	@Test
	public void playUrlCastsToTheChosenDevice() throws Exception {
		cast();
		// playUrl needs a url and casts to the device chosen by the earlier startDLNA.
		assertEquals("url is null", call("playUrl", "{}"));
		assertEquals(OK, call("playUrl", "{\"url\":\"http://media.test/b.mp4\"}"));
		assertEquals("http://media.test/b.mp4", tv.getUri());
		assertEquals("PLAYING", tv.getState());
	}

	@Test
	public void onCleanUnbindsOnlyAfterASearch() throws Exception {
		// With no search ever made, onClean unbinds nothing; after one it unbinds once and empties
		// the device list.
		module.onClean();
		assertEquals(0, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		cast();
		module.onClean();
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertEquals(0, ClingDeviceList.getInstance().getClingDeviceList().size());
	}
}
