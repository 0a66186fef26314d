/*
 * The start: the host engine's part for a page script. A window in an activity, a script page
 * attached to this host running the script named by -Dscript, the main looper run for -Dmillis
 * (default 3000), then the window's frames printed. Modules are found by name in REGISTRY.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.dorrobex.dlna.UZDLNAModule;
import com.dorrobex.module.YJOxPlayerModule;
import com.uzmap.pkg.common.util.LoadConfig;
import com.uzmap.pkg.frame.ScriptHost;
import com.uzmap.pkg.frame.ScriptPage;
import com.uzmap.pkg.uzcore.FrameGroupBase;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.page.PageWindow;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.zane.androidupnp.service.ClingUpnpService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import standin.DlnaRenderer;

/**
 * Runs under Robolectric so the Android classes work on the JVM; this class is also the ScriptHost
 * the page calls back into.
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements ScriptHost {

	/**
	 * Filled only by the static block below and read by require; a name missing here makes require
	 * return null.
	 */
	private static final Map<String, Class<? extends UZModule>> REGISTRY = new HashMap<>();

	static {
		// The modules a script can require: one line each, register("NAME", ModuleClass.class);
		register("UZDLNA", UZDLNAModule.class);
		register("YJOxPlayer", YJOxPlayerModule.class);
	}

	static void register(String name, Class<? extends UZModule> type) {
		REGISTRY.put(name, type);
	}

	/**
	 * One instance per module name for the whole run, built on first require and cleaned once at
	 * the end.
	 */
	private final Map<String, UZModule> modules = new HashMap<>();
	private Activity activity;
	private PageWindow window;
	private ScriptPage page;

	@Test
	public void run() throws Exception {
		// The script path is made absolute so the file URL works from any working directory. With
		// no property, example/frames.js is used.
		String url = "file://" + new File(System.getProperty("script", "example/frames.js")).getAbsolutePath();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The theme is set before setup() creates the activity's window, so it applies to the
		// content set below.
		controller.get().setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		activity = controller.setup().get();
		window = new PageWindow(activity, url);
		activity.setContentView(window);
		// The network's renderer, found by the search at this machine's address, and the UPnP
		// service bound as Android binds it.
		DlnaRenderer renderer = new DlnaRenderer("Living Room TV", 0);
		// Must be set before the UPnP service below is created, so its search goes to the
		// renderer's SSDP port on loopback.
		System.setProperty("upnp.search.address", "127.0.0.1:" + renderer.getSsdpPort());
		Intent bind = new Intent(activity, ClingUpnpService.class);
		ShadowApplication app = Shadows.shadowOf(activity.getApplication());
		// Any bindService with this intent now gets the binder of a service set up here.
		app.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.setupService(ClingUpnpService.class).onBind(bind));
		// Unbinding does not call onServiceDisconnected.
		app.setUnbindServiceCallsOnServiceDisconnected(false);
		// The page is attached to this host before loading, so the script's calls can reach
		// require and E.
		page = new ScriptPage(1, activity, window);
		page.onAttach(this, url);
		page.onLoad(url, new LoadConfig());
		// Real time passes with the looper's, so answers from other threads arrive in order.
		for (long ms = Long.getLong("millis", 3000); ms > 0; ms -= 10) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// Closed after the looper stops, so no late answer from the renderer is handled.
		renderer.close();
		System.out.println("page " + page.getCurrentUrl());
		for (Map.Entry<String, View> frame : window.getFrames().entrySet()) {
			View view = frame.getValue();
			print("", frame.getKey(), view);
			// Only a frame group's children are listed, indented under it.
			for (int i = 0; view instanceof FrameGroupBase && i < ((ViewGroup) view).getChildCount(); i++) {
				print("  ", ((FrameGroupBase) view).frameAt(i).name, ((ViewGroup) view).getChildAt(i));
			}
		}
		// The window closes: the engine cleans each module it made, then destroys the page.
		Method onClean = UZModule.class.getDeclaredMethod("onClean");
		// onClean is not public, so it is reached through reflection.
		onClean.setAccessible(true);
		for (UZModule module : modules.values()) {
			onClean.invoke(module);
		}
		page.destroy();
	}

	private static void print(String indent, String name, View view) {
		String loaded = "";
		if (!(view instanceof FrameGroupBase)) {
			// A frame that is not a group must hold its WebView as child 0, or the cast throws.
			ShadowWebView web = Shadows.shadowOf((WebView) ((ViewGroup) view).getChildAt(0));
			LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
			// A loaded URL is printed in preference to loaded data.
			loaded = web.getLastLoadedUrl() != null ? " " + web.getLastLoadedUrl() + " " + web.getLastAdditionalHttpHeaders()
					: data != null ? " data " + data.data : "";
		}
		System.out.println(indent + "frame " + name + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth()
				+ "x" + view.getHeight() + "]" + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + loaded);
	}

	/** The module of that name, built on first use; null if none is registered. */
	public Object require(String moduleName) {
		// The module is built only once. An unregistered name builds nothing, and get() returns
		// null.
		if (REGISTRY.containsKey(moduleName) && !modules.containsKey(moduleName)) {
			try {
				// Each registered class needs a public constructor taking a UZWebView. A failure
				// is rethrown with the module's name.
				modules.put(moduleName, REGISTRY.get(moduleName).getConstructor(UZWebView.class)
						.newInstance(new UZWebView(activity, window)));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(moduleName, e);
			}
		}
		return modules.get(moduleName);
	}

	public Object A(int attrCode) {
		return attrCode;
	}

	public Object G(int methodCode, String params) {
		return params;
	}

	/** A module attribute is its public field of that name. */
	public Object ES(String moduleName, String attrName) {
		Object module = require(moduleName);
		try {
			// An unknown module, or a field that is missing or not public, gives null rather than
			// an error.
			return module == null ? null : module.getClass().getField(attrName).get(module);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** Calls jsmethod_<method>; each result is printed, then handed to the script function by its cbId. */
	public Object E(String moduleName, String methodName, String params) {
		// cbId is read through a context with no callback. When absent it is -1, and that is what
		// api.callback receives.
		int cbId = new UZModuleContext(params, activity, null).optInt("cbId", -1);
		UZModuleContext context = new UZModuleContext(params, activity, (ret, err, done) -> {
			String text = ret + (err != null ? " error " + err : "");
			// A long result (a screenshot's base64) is printed shortened; the script gets it whole.
			System.out.println("result " + moduleName + "." + methodName + " " + (text.length() > 200 ? text.substring(0, 200) + "…" : text));
			// As an engine does, the page gets the answer on the main thread's next turn, after the module's call.
			new Handler(Looper.getMainLooper()).post(() -> page.executeScript("api.callback(" + cbId + "," + ret + "," + err + "," + done + ")"));
		});
		Object module = require(moduleName);
		try {
			// The method must be public and take exactly one UZModuleContext. Any reflective
			// failure, including one thrown inside it, is rethrown with the module and method
			// names.
			return module == null ? null
					: module.getClass().getMethod("jsmethod_" + methodName, UZModuleContext.class).invoke(module, context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(moduleName + "." + methodName, e);
		}
	}

	public void postConsoleMessage(ConsoleMessage message) {
		System.out.println("console " + message.messageLevel() + " " + message.message() + " (" + message.sourceId()
				+ ":" + message.lineNumber() + ")");
	}
}
