/*
 * Runs scripts in a ScriptPage attached to a PageWindow and checks, through a recording
 * ScriptHost, which host calls and console messages result. Each host method logs a prefixed entry
 * into calls and returns a fixed result, so a test compares one ordered list. Frames that scripts
 * open are read back from window.getFrames() and the WebView shadow of their first child, which
 * keeps the URL, headers or data it was given. setUp attaches the page to the host before any
 * script runs.
 */
package com.uzmap.pkg.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.page.PageWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageLayerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * An entry is a prefix letter plus arguments for a host call, or a level name plus text for a
	 * console message.
	 */
	private final List<String> calls = new ArrayList<>();
	private PageWindow window;
	private ScriptPage page;

	private final ScriptHost host = new ScriptHost() {
		public Object A(int code) {
			calls.add("A" + code);
			// Returning code * 10 lets the test see api.attr(7) come back as 70.
			return code * 10;
		}

		public Object G(int code, String params) {
			calls.add("G" + code + params);
			return "g";
		}

		public Object ES(String module, String attr) {
			calls.add("ES" + module + attr);
			return "es";
		}

		public Object E(String module, String method, String params) {
			calls.add("E" + module + method + params);
			return "e";
		}

		public Object require(String module) {
			calls.add("R" + module);
			// Returns the host itself, a non-null result, so api.require('M') yields a module the
			// script can call.
			return this;
		}

		public void postConsoleMessage(ConsoleMessage message) {
			calls.add(message.messageLevel() + " " + message.message());
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new PageWindow(activity, "file:///app/html/index.html");
		activity.setContentView(window);
		page = new ScriptPage(1, activity, window);
		page.onAttach(host, null);
	}

	private static ShadowWebView web(View container) {
		// A frame's WebView is its first child; the shadow keeps what was last loaded into it.
		return shadowOf((WebView) ((ViewGroup) container).getChildAt(0));
	}

	@Test
	public void loadedScriptCallsHostAndGetsResults() throws Exception {
		File js = dir.newFile("s.js");
		Files.write(js.toPath(), ("console.warn([api.call(5, {a: 1}), api.attr(7), api.moduleAttr('M', 'v'),"
				+ " api.require('M').go({b: 2})].join())").getBytes());
		// getCurrentUrl then reports the path with the /./ folded out.
		page.onLoad("file://" + js.getParent() + "/./s.js", null);
		assertEquals("file://" + js.getPath(), page.getCurrentUrl());
		// The order follows evaluation. api.call reaches G, api.attr reaches A, moduleAttr reaches
		// ES, require reaches R, and the module's go reaches E with its object as JSON. The joined
		// results g,70,es,e then arrive as a WARNING.
		assertEquals(List.of("G5{\"a\":1}", "A7", "ESMv", "RM", "EMgo{\"b\":2}", "WARNING g,70,es,e"), calls);
	}

	@Test
	public void detachedPageGetsNullAndDestroyedPageRunsNothing() {
		page.onDetach("closed");
		// While detached, neither the host calls nor console.log reach calls, and each api call
		// yields null.
		page.executeScript("var r = [api.call(1), api.attr(1), api.moduleAttr('M', 'v'), api.require('M')];"
				+ " console.log('dropped')");
		assertEquals(List.of(), calls);
		page.onAttach(host, null);
		// r survives in the script scope across detach and attach, so its four nulls print now.
		// The undefined nosuch() comes back as an ERROR message.
		page.executeScript("console.log(JSON.stringify(r)); nosuch()");
		assertEquals(List.of("LOG [null,null,null,null]", "ERROR ReferenceError: \"nosuch\" is not defined."),
				calls);
		page.destroy();
		// After destroy, neither executeScript nor evaluate adds to the two entries.
		page.executeScript("api.attr(1)");
		page.evaluate(null, "api.attr(2)");
		assertEquals(2, calls.size());
	}

	@Test
	public void openFrameBuildsPageOnFirstAttach() {
		// With bounces on for the window, frame d, which sets no bounces, gets OVER_SCROLL_ALWAYS,
		// while f's false gives OVER_SCROLL_NEVER.
		window.getConfig().bounces = true;
		page.executeScript("api.openFrame({name: 'f', url: '../f.html', headers: {h: 'v'}, bounces: false});"
				+ " api.openFrame({name: 'd', url: 'd.html', data: '<b>d</b>'})");
		View f = window.getFrames().get("f");
		assertEquals("file:///app/f.html", web(f).getLastLoadedUrl());
		assertEquals("v", web(f).getLastAdditionalHttpHeaders().get("h"));
		assertEquals(View.OVER_SCROLL_NEVER, f.getOverScrollMode());
		assertEquals(window.getConfig().getHeight(), f.getLayoutParams().height);
		View d = window.getFrames().get("d");
		// With data given, d loads through loadDataWithBaseURL, using the resolved URL as its
		// base, and no plain URL is loaded.
		assertNull(web(d).getLastLoadedUrl());
		assertEquals("<b>d</b>", web(d).getLastLoadDataWithBaseURL().data);
		assertEquals("file:///app/html/d.html", web(d).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(View.OVER_SCROLL_ALWAYS, d.getOverScrollMode());
		FrameView frame = (FrameView) window.getChildAt(0);
		window.removeView(frame);
		window.addView(frame);
		// Removing and re-adding the frame keeps a single child, so a second attach builds nothing
		// new.
		assertEquals(1, frame.getChildCount());
	}

	@Test
	public void openFrameGroupShowsOneFrameAndTellsListener() {
		page.executeScript("api.openFrameGroup({name: 'g', index: 1, frames: [{name: 'a', url: 'a.html'},"
				+ " {name: 'b'}, {name: 'c'}]}, function(r) { console.log(r.index + r.name) });"
				+ " api.setFrameGroupIndex('g', 2); api.openFrameGroup({name: 'e', frames: []});"
				+ " api.openFrameGroup({name: 'n'})");
		ViewGroup g = (ViewGroup) window.getFrames().get("g");
		assertEquals(3, g.getChildCount());
		// Child 0 has loaded a.html even though index 1 is the starting frame.
		assertEquals("file:///app/html/a.html", web(g.getChildAt(0)).getLastLoadedUrl());
		// The listener fires for the starting index 1 (frame b) and again after setFrameGroupIndex
		// moves to 2 (frame c).
		assertEquals(List.of("LOG 1b", "LOG 2c"), calls);
		assertEquals(View.GONE, g.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, g.getChildAt(2).getVisibility());
		// An empty frames array and a missing frames key both give a group with no children.
		assertEquals(0, ((ViewGroup) window.getFrames().get("e")).getChildCount());
		assertEquals(0, ((ViewGroup) window.getFrames().get("n")).getChildCount());
	}
}
