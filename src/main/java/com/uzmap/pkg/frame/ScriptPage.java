/*
 * Runs a page whose content is a script driven by a JSReferer instead of a rendered web view.
 * Script API and module calls pass through ApiBridge to the ScriptHost captured on attach, and
 * console output passes through ConsoleBridge to the same host. With no ScriptHost attached, calls
 * return null and console messages are dropped. Frames and frame groups the script creates are
 * built as FrameView and FrameGroupView tied to this page's window. Loading starts the script at
 * the URL, and destroy releases the referer.
 */
package com.uzmap.pkg.frame;

import android.content.Context;
import android.webkit.ConsoleMessage;

import com.dorrobex.deepengine.JSReferer;
import com.dorrobex.deepengine.JSRefererFactory;
import com.dorrobex.deepengine.apiadapt.APICallHandler;
import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.ConsoleListener;
import com.dorrobex.deepengine.apiadapt.Frame;
import com.dorrobex.deepengine.apiadapt.FrameGroup;
import com.dorrobex.deepengine.apiadapt.JsMessage;
import com.uzmap.pkg.common.util.ConsoleUtil;
import com.uzmap.pkg.common.util.LoadConfig;
import com.uzmap.pkg.uzcore.HostWindow;
import com.uzmap.pkg.uzcore.ScriptCallback;
import com.uzmap.pkg.uzcore.UrlUtils;
import com.uzmap.pkg.uzcore.page.PageWindow;

public class ScriptPage extends PageBase {

	private JSReferer referer;
	private ScriptHost pageHost;
	
	private final PageWindow pageContext;

	public ScriptPage(int winId, Context context, PageWindow pageContext) {
		super(winId, context, pageContext);
		this.pageContext = pageContext;
		// The referer must exist before the two setters below, because both skip their work while
		// referer is null.
		referer = JSRefererFactory.newReferer(this);
		setApiHandler(new ApiBridge());
		setConsoleListener(new ConsoleBridge());
	}
	
	public final void setApiHandler(APICallHandler apiHandler) {
		if (referer != null) {
			referer.setApiMethodCaller(apiHandler);
		}
	}

	public final void setConsoleListener(ConsoleListener consoleListener) {
		if (referer != null) {
			referer.setConsoleListener(consoleListener);
		}
	}

	@Override
	public void onAttach(HostWindow winHost, String startUrl) {
		// A host that is not a ScriptHost leaves pageHost unset, so every bridge call returns
		// null.
		if (winHost instanceof ScriptHost) {
			pageHost = (ScriptHost) winHost;
		}
	}

	@Override
	public void onLoad(String url, LoadConfig config) {
		// The load config is not read; loading just starts the script at the URL.
		startScript(url);
	}

	@Override
	public void executeScript(String script, ScriptCallback callback) {
		if (referer != null) {
			referer.executeScriptSafe(script);
		}
	}
	
	@Override
	public void evaluate(String window, String method) {
		// The method text is run as a script in this page's single script context.
		executeScript(method);
	}

	@Override
	public void executeScript(String script) {
		executeScript(script, null);
	}

	@Override
	public void destroy() {
		if (referer != null) {
			// After destroy, executeScript and both setters do nothing, but startScript and
			// getPageUrl read referer without a check, so they must run before destroy.
			referer.destroy();
			referer = null;
		}
	}

	@Override
	public void onDetach(String reason) {
		if (pageHost != null) {
			pageHost = null;
		}
	}
	
	@Override
	public int getContentHeight() {
		return 0;
	}

	public final void startScript(String url) {
		referer.start(url);
		// The referer is started with the raw URL, and the current URL is recorded in normalized
		// form.
		setCurrentUrl(UrlUtils.normalize(url));
	}

	@Override
	public String getPageUrl() {
		return referer.getStartUrl();
	}
	
	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * Each call is forwarded to the attached host when there is one and returns null otherwise.
	 */
	private class ApiBridge extends APICallHandler {

		@Override
		public void destroy() {
		}

		@Override
		public Object onApiAttrCall(int attrCode) {
			return pageHost != null ? pageHost.A(attrCode) : null;
		}

		@Override
		public Object onApiMethodCall(int methodCode, APIParams params) {
			if (pageHost != null) {
				// Params reach the host as stringified text, not as objects.
				return pageHost.G(methodCode, params.stringify());
			}

			return null;
		}

		@Override
		public Frame onCreateFrame(APIParams opts) {
			// opts is not read; the new view takes its settings through its setters and builds
			// itself on attach.
			return new FrameView(getContext(), pageContext);
		}
		
		@Override
		public FrameGroup onCreateFrameGroup(APIParams opts) {
			return new FrameGroupView(getContext(), pageContext);
		}

		@Override
		public Object onModuleAttrCall(String moduleName, String attrName) {
			return pageHost != null ? pageHost.ES(moduleName, attrName) : null;
		}

		@Override
		public void onModuleError(String moduleName, String errorMessage) {
			// no-op
		}

		@Override
		public Object onModuleMethodCall(String moduleName, String methodName,
				APIParams params) {
			if (pageHost != null) {
				return pageHost.E(moduleName, methodName, params.stringify());
			}

			return null;
		}

		/**
		 * Without a host, the module error is reported with an empty message, which onModuleError
		 * ignores, and null is returned.
		 */
		public Object requireModule(String moduleName) {
			if (pageHost != null) {
				return pageHost.require(moduleName);
			}
			onModuleError(moduleName, "");
			return null;
		}
	}

	private class ConsoleBridge extends ConsoleListener {

		@Override
		public void onConsoleMessage(JsMessage message) {

			// With no host attached, the message is dropped.
			if (pageHost != null) {
				ConsoleMessage msg = new ConsoleMessage(message.message(), message.sourceId(),
						message.lineNumber(), convertLevel(message.messageLevel()));
				pageHost.postConsoleMessage(msg);
			}
		}

		private ConsoleMessage.MessageLevel convertLevel(int level) {
			// The engine's numeric level is mapped to Android's message level by ConsoleUtil.
			return ConsoleUtil.toMessageLevel(level);
		}

	}
}
