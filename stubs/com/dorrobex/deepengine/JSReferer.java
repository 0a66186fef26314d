/*
 * Stand-in for the script engine that runs a script page: Rhino, interpreted. The script's calls go
 * to the APICallHandler: api.call(code, params), api.attr(code), api.moduleAttr(name, attr),
 * api.require(name) and on its result m.x(params, fn); api.openFrame(opts) and
 * api.openFrameGroup(opts, fn) create the frame, call its setters for the keys given (fn hears the
 * frame shown) and add it to the page's window; api.setFrameGroupIndex(name, i);
 * console.info/log/warn/error/debug give levels 0..4, script errors 3. A module call with a function
 * puts "cbId" in its params; the host answers by running api.callback(cbId, ret, err, done).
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

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONArray;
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

	private interface Call {
		Object run(Object[] args) throws Exception;
	}

	private interface Body {
		void run(Context cx) throws Exception;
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
			api.put("callback", api, fn(a -> {
				int id = num(a, 0);
				Function f = Context.toBoolean(arg(a, 3)) ? callbacks.remove(id) : callbacks.get(id);
				return f == null ? null : f.call(Context.getCurrentContext(), scope, scope, new Object[] { arg(a, 1), arg(a, 2) });
			}));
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

	/** Runs the script at url (a file path, or a file:// url). */
	public void start(String url) {
		startUrl = url;
		run(cx -> cx.evaluateString(scope, new String(Files.readAllBytes(Paths.get(url.replaceFirst("^file://", ""))),
				"UTF-8"), url, 1, null));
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

	private void run(Body body) {
		if (scope == null) {
			return;
		}
		Context cx = enter();
		try {
			body.run(cx);
		} catch (RhinoException e) {
			report(3, e.details(), e.sourceName(), e.lineNumber());
		} catch (Exception e) {
			report(3, e.toString(), startUrl, 0);
		} finally {
			Context.exit();
		}
	}

	private Function fn(Call call) {
		return new LambdaFunction(scope, 0, (cx, s, self, args) -> {
			try {
				return Context.javaToJS(call.run(args), scope);
			} catch (Exception e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
		});
	}

	private Object openFrame(Object[] args) throws Exception {
		APIParams opts = params(args, 0);
		JSONObject o = opts.asJSONObject();
		Frame frame = caller.onCreateFrame(opts);
		for (Method setter : Frame.class.getMethods()) {
			String key = Character.toLowerCase(setter.getName().charAt(3)) + setter.getName().substring(4);
			Class<?> type = setter.getParameterTypes()[0];
			if (o.has(key)) {
				setter.invoke(frame, type == boolean.class ? (Object) o.optBoolean(key)
						: type == String.class ? o.optString(key) : new APIParams(o.optJSONObject(key)));
			}
		}
		page.getWindow().addView((View) frame);
		return null;
	}

	private Object openFrameGroup(Object[] args) throws Exception {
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
			group.setPageListener((index, name) -> run(cx -> {
				Scriptable ret = cx.newObject(scope);
				ret.put("index", ret, index);
				ret.put("name", ret, name);
				((Function) args[1]).call(cx, scope, scope, new Object[] { ret });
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

	private APIParams params(Object[] args, int i) throws Exception {
		Object text = NativeJSON.stringify(Context.getCurrentContext(), scope, arg(args, i), null, null);
		return new APIParams(text instanceof String && ((String) text).startsWith("{") ? new JSONObject((String) text) : null);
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

	/** A required module: each of its properties is a method handed to onModuleMethodCall. */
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
					params.asJSONObject().put("cbId", lastId);
				}
				return caller.onModuleMethodCall(name, method, params);
			});
		}
	}
}
