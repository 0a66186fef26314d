/*
 * Stand-in for the script engine that runs a script page: Rhino in interpreted mode. The script sees
 * `api` and `console`, and each call goes to the APICallHandler:
 *   api.call(code, params) -> onApiMethodCall, api.attr(code) -> onApiAttrCall,
 *   api.moduleAttr(name, attr) -> onModuleAttrCall, api.require(name) -> requireModule, then on the
 *   module object m.x(params, fn) -> onModuleMethodCall(name, "x", params);
 *   api.openFrame(opts) / api.openFrameGroup(opts, fn) -> onCreateFrame / onCreateFrameGroup, the
 *   setters for the keys given (fn hears which frame is shown), then added to the page's window;
 *   api.setFrameGroupIndex(name, i) -> setIndex on the window's group of that name;
 *   console.info/log/warn/error/debug -> the ConsoleListener with level 0..4; script errors as 3.
 * A module method given a function fn gets "cbId" in its params; the host hands a result back by
 * running api.callback(cbId, ret, err, done) in the page, which calls fn(ret, err).
 */
package com.dorrobex.deepengine;

import android.view.View;

import com.dorrobex.deepengine.apiadapt.APICallHandler;
import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.ConsoleListener;
import com.dorrobex.deepengine.apiadapt.Frame;
import com.dorrobex.deepengine.apiadapt.FrameGroup;
import com.dorrobex.deepengine.apiadapt.JsMessage;
import com.uzmap.pkg.frame.PageBase;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Undefined;

public class JSReferer {

	private static final String[] CONSOLE = { "info", "log", "warn", "error", "debug" };
	private static final int ERROR = 3;

	private interface Call {
		Object run(Object[] args);
	}

	private final PageBase page;
	private final Map<Integer, Function> callbacks = new HashMap<>();
	private ScriptableObject scope;
	private APICallHandler caller;
	private ConsoleListener console;
	private String startUrl;
	private int lastId;

	JSReferer(PageBase page) {
		this.page = page;
		Context cx = enter();
		try {
			scope = cx.initStandardObjects();
			Scriptable api = cx.newObject(scope);
			Scriptable con = cx.newObject(scope);
			scope.put("api", scope, api);
			scope.put("console", scope, con);
			api.put("call", api, fn(a -> caller.onApiMethodCall(num(a, 0), params(a, 1))));
			api.put("attr", api, fn(a -> caller.onApiAttrCall(num(a, 0))));
			api.put("moduleAttr", api, fn(a -> caller.onModuleAttrCall(str(a, 0), str(a, 1))));
			api.put("require", api, fn(a -> caller.requireModule(str(a, 0)) != null ? new Module(str(a, 0)) : null));
			api.put("openFrame", api, fn(this::openFrame));
			api.put("openFrameGroup", api, fn(this::openFrameGroup));
			api.put("setFrameGroupIndex", api, fn(a -> {
				View group = page.getWindow().getFrames().get(str(a, 0));
				if (group instanceof FrameGroup) {
					((FrameGroup) group).setIndex(num(a, 1), false, false);
				}
				return null;
			}));
			api.put("callback", api, fn(this::callback));
			for (int i = 0; i < CONSOLE.length; i++) {
				int level = i;
				con.put(CONSOLE[i], con, fn(a -> log(level, a)));
			}
		} finally {
			Context.exit();
		}
	}

	public void setApiMethodCaller(APICallHandler caller) {
		this.caller = caller;
	}

	public void setConsoleListener(ConsoleListener console) {
		this.console = console;
	}

	public String getStartUrl() {
		return startUrl;
	}

	/** Reads the script at url (a file path, or a file:// url) and runs it. */
	public void start(String url) {
		startUrl = url;
		run(cx -> {
			String source;
			try {
				source = new String(Files.readAllBytes(Paths.get(url.replaceFirst("^file://", ""))),
						StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			cx.evaluateString(scope, source, url, 1, null);
		});
	}

	public void executeScriptSafe(String script) {
		run(cx -> cx.evaluateString(scope, script, "script", 1, null));
	}

	public void destroy() {
		if (caller != null) {
			caller.destroy();
		}
		callbacks.clear();
		scope = null;
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_ES6);
		return cx;
	}

	private void run(Consumer<Context> body) {
		if (scope == null) {
			return;
		}
		Context cx = enter();
		try {
			body.accept(cx);
		} catch (RhinoException e) {
			report(ERROR, e.details(), e.sourceName(), e.lineNumber());
		} catch (RuntimeException e) {
			report(ERROR, e.toString(), startUrl, 0);
		} finally {
			Context.exit();
		}
	}

	private Function fn(Call call) {
		return new LambdaFunction(scope, 0, (cx, s, self, args) -> Context.javaToJS(call.run(args), scope));
	}

	private Object openFrame(Object[] args) {
		APIParams opts = params(args, 0);
		JSONObject o = opts.asJSONObject();
		Frame frame = caller.onCreateFrame(opts);
		for (Method setter : Frame.class.getMethods()) {
			String key = Character.toLowerCase(setter.getName().charAt(3)) + setter.getName().substring(4);
			Class<?> type = setter.getParameterTypes()[0];
			try {
				if (o.has(key)) {
					setter.invoke(frame, type == boolean.class ? (Object) o.optBoolean(key)
							: type == String.class ? o.optString(key) : new APIParams(o.optJSONObject(key)));
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		page.getWindow().addView((View) frame);
		return null;
	}

	private Object openFrameGroup(Object[] args) {
		APIParams opts = params(args, 0);
		JSONObject o = opts.asJSONObject();
		FrameGroup group = caller.onCreateFrameGroup(opts);
		if (o.has("name")) {
			group.setGroupName(o.optString("name"));
		}
		if (o.has("index")) {
			group.setDefaultIndex(o.optInt("index"));
		}
		if (o.has("scrollEnabled")) {
			group.setScrollEnabled(o.optBoolean("scrollEnabled"));
		}
		if (o.has("preload")) {
			group.setPreload(o.optInt("preload"));
		}
		if (arg(args, 1) instanceof Function) {
			Function fn = (Function) args[1];
			group.setPageListener((index, name) -> run(cx -> {
				Scriptable ret = cx.newObject(scope);
				ret.put("index", ret, index);
				ret.put("name", ret, name);
				fn.call(cx, scope, scope, new Object[] { ret });
			}));
		}
		JSONArray list = o.optJSONArray("frames");
		List<APIParams> frames = list == null ? null : new ArrayList<>();
		for (int i = 0; list != null && i < list.length(); i++) {
			frames.add(new APIParams(list.optJSONObject(i)));
		}
		group.loadFrames(frames);
		page.getWindow().addView((View) group);
		return null;
	}

	private Object callback(Object[] args) {
		int id = num(args, 0);
		Function fn = Context.toBoolean(arg(args, 3)) ? callbacks.remove(id) : callbacks.get(id);
		if (fn != null) {
			fn.call(Context.getCurrentContext(), scope, scope, new Object[] { arg(args, 1), arg(args, 2) });
		}
		return null;
	}

	private Object log(int level, Object[] args) {
		StringJoiner text = new StringJoiner(" ");
		for (Object arg : args) {
			text.add(Context.toString(arg));
		}
		ScriptStackElement[] stack = new EvaluatorException("").getScriptStack();
		report(level, text.toString(), stack.length > 0 ? stack[0].fileName : startUrl,
				stack.length > 0 ? stack[0].lineNumber : 0);
		return null;
	}

	private void report(int level, String message, String source, int line) {
		if (console != null) {
			console.onConsoleMessage(new JsMessage(message, source, line, level));
		}
	}

	private APIParams params(Object[] args, int i) {
		Object text = NativeJSON.stringify(Context.getCurrentContext(), scope, arg(args, i), null, null);
		try {
			return new APIParams(text instanceof String && ((String) text).startsWith("{")
					? new JSONObject((String) text) : null);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object arg(Object[] args, int i) {
		return i < args.length ? args[i] : Undefined.instance;
	}

	private static int num(Object[] args, int i) {
		return (int) Context.toNumber(arg(args, i));
	}

	private static String str(Object[] args, int i) {
		return Context.toString(arg(args, i));
	}

	/** A required module: every property is a method handed to onModuleMethodCall. */
	private class Module extends ScriptableObject {

		private final String name;

		Module(String name) {
			this.name = name;
		}

		@Override
		public String getClassName() {
			return "Module";
		}

		@Override
		public Object get(String method, Scriptable start) {
			return fn(a -> {
				APIParams params = params(a, 0);
				if (arg(a, 1) instanceof Function) {
					callbacks.put(++lastId, (Function) a[1]);
					try {
						params.asJSONObject().put("cbId", lastId);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				return caller.onModuleMethodCall(name, method, params);
			});
		}
	}
}
