/*
 * Hosts a single embedded web page whose settings are recorded by setters into a ParamsBuilder and
 * applied only when the view is first attached to a window. On that first attach it parses the
 * options into a FrameParam, falling back to the page window's config where a value is absent. It
 * then creates a web view and a container and sizes the container. Finally it adds the container,
 * registers it with the page window by name, and loads either inline data or a URL.
 */
package com.uzmap.pkg.frame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.Frame;
import com.uzmap.pkg.common.ui.LayoutHelper;
import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.PageFactory;
import com.uzmap.pkg.uzcore.PageWebView;
import com.uzmap.pkg.uzcore.config.WindowConfig;
import com.uzmap.pkg.uzcore.external.ParamsBuilder;
import com.uzmap.pkg.uzcore.page.PageContainer;
import com.uzmap.pkg.uzcore.page.PageWindow;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameParam;

public class FrameView extends FrameLayout implements Frame{
	
	/**
	 * Makes initContent run once, so re-attaching does not create a second web view.
	 */
	private boolean attached = false;
	private final PageWindow pageContext;
	private ParamsBuilder options;

	public FrameView(Context context, PageWindow pageContext) {
		super(context);
		this.pageContext = pageContext;
		options = new ParamsBuilder();
	}

	public void setPageParam(APIParams pageParam) {
		// Stored as the stringified text of the params rather than as a JSON object.
		options.put("pageParam", pageParam.stringify());
	}

	public void setProgress(APIParams progress) {
		// Setting a progress style also switches "showProgress" on.
		options.put("showProgress", true);
		options.put("progress", progress.asJSONObject());
	}

	public void setHeaders(APIParams headers) {
		options.put("headers", headers.asJSONObject());
	}

	public void setHScrollBarEnabled(boolean enabled) {
		options.put("hScrollBarEnabled", enabled);
	}

	public void setVScrollBarEnabled(boolean enabled) {
		options.put("vScrollBarEnabled", enabled);
	}

	public void setScaleEnabled(boolean enabled) {
		options.put("scaleEnabled", enabled);
	}

	public void setReload(boolean reload) {
		options.put("reload", reload);
	}

	public void setName(String name) {
		options.put("name", name);
	}
	
	public void setUrl(String url) {
		options.put("url", url);
	}

	public void setData(String data) {
		options.put("data", data);
	}

	public void setBounces(boolean bounces) {
		options.put("bounces", bounces);
	}

	public void setHistoryGestureEnabled(boolean historyGestureEnabled) {
		// unsupport
	}	
	
	public void setAvm(boolean avm) {
		options.put("avm", avm);
	}

	public void setCustomRefreshHeader(String customRefreshHeader) {
		options.put("customRefreshHeader", customRefreshHeader);
	}

	public void setAllowEdit(boolean allowEdit) {
		options.put("allowEdit", allowEdit);
	}
	
	public void setOverScrollMode(String overScrollMode) {
		options.put("overScrollMode", overScrollMode);
	}

	/**
	 * Builds the web view and its container from the recorded options; the setters must be called
	 * before the first attach to take effect.
	 */
	private void initContent() {
		if (attached) {
			return;
		}
		attached = true;
		WindowConfig config = pageContext.getConfig();
		FrameParam param = new FrameParam(options.build());
		param.setBaseUrl(pageContext.getBaseUrl());
		param.setMetrics(config.density, config.getWidth(), config.getHeight());
		// When the options carry no "avm" choice, the page window's config default is used.
		boolean avm = param != null ? param.getAvm(config.avm) : config.avm;
		PageWebView view = PageFactory.createWebView(getContext(), pageContext,
				2, param.name, avm);
		view.setScaleEnabled(param.scaleEnabled);
		view.setHorizontalScrollBarEnabled(param.isHScrollBarEnabled(config.hScrollBarEnabled));
		view.setVerticalScrollBarEnabled(param.isVScrollBarEnabled(config.vScrollBarEnabled));
		view.setOverScrollMode(param.overScrollMode);
		view.setAllowEdit(param.allowEdit);
		// A missing custom header falls back to the config's refresh header.
		String refreshHeader = param.getRefreshHeader(config.refreshHeader);
		PageContainer pageView = PageFactory.createContainer(getContext(), view, refreshHeader);
		pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		pageView.setProgress(param.progress);
		// Only an explicit "bounces" option overrides the config default.
		pageView.setBounces(param.isNull("bounces") ? config.bounces : param.bounces);
		if (param.hasAnimation()) {
			// With an animation, the container is added invisible and given the animation as
			// pending.
			pageView.setPendingAnimation(param.animation);
			pageView.setVisibility(View.INVISIBLE);
		}
		// A rect from the options wins; otherwise the config's rect is used.
		if (param.hasRect()) {
			LayoutHelper.applyRect(pageView, param.getRect(config));
		} else {
			LayoutHelper.applyRect(pageView, config.getRect());
		}
		// The container is added before the web view is initialised, given its page param and
		// registered with the page window.
		addView(pageView);
		view.initialize();
		view.setPageParam(param.pageParam);
		pageContext.addFrame(param.name, pageView);
		String url = param.url;
		String data = param.data;
		// Non-empty data is loaded together with the URL; otherwise the URL is opened with the
		// request headers.
		if (!StringUtils.isEmpty(data)) {
			view.openData(url, data);
		} else {
			view.open(url, param.headers);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The super call runs first; then the content is built on the first attach.
		super.onAttachedToWindow();
		initContent();
	}
}
