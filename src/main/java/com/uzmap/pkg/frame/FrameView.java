package com.uzmap.pkg.frame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.Frame;
import com.uzmap.pkg.common.ui.LayoutHelper;
import com.uzmap.pkg.uzcore.PageFactory;
import com.uzmap.pkg.uzcore.PageWebView;
import com.uzmap.pkg.uzcore.external.ParamsBuilder;
import com.uzmap.pkg.uzcore.page.PageContainer;

/**
 * Collects frame options through setters and builds the page lazily on first attach, so setters
 * called after that attach have no effect.
 */
public class FrameView extends FrameLayout implements Frame{
	
	private boolean attached = false;
	private final com.uzmap.pkg.uzcore.page.PageWindow pageContext;
	private ParamsBuilder options;

	public FrameView(Context context, com.uzmap.pkg.uzcore.page.PageWindow pageContext) {
		super(context);
		this.pageContext = pageContext;
		options = new ParamsBuilder();
	}

	public void setPageParam(APIParams arg0) {
		options.put("pageParam", arg0.stringify());
	}

	public void setProgress(APIParams arg0) {
		options.put("showProgress", true);
		options.put("progress", arg0.asJSONObject());
	}

	public void setHeaders(APIParams arg0) {
		options.put("headers", arg0.asJSONObject());
	}

	public void setHScrollBarEnabled(boolean arg0) {
		options.put("hScrollBarEnabled", arg0);
	}

	public void setVScrollBarEnabled(boolean arg0) {
		options.put("vScrollBarEnabled", arg0);
	}

	public void setScaleEnabled(boolean arg0) {
		options.put("scaleEnabled", arg0);
	}

	public void setReload(boolean arg0) {
		options.put("reload", arg0);
	}

	public void setName(String arg0) {
		options.put("name", arg0);
	}
	
	public void setUrl(String arg0) {
		options.put("url", arg0);
	}

	public void setData(String arg0) {
		options.put("data", arg0);
	}

	public void setBounces(boolean arg0) {
		options.put("bounces", arg0);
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
	 * Runs at most once per instance; the attached flag is set before any work, so a later
	 * re-attach never builds a second page.
	 */
	private void initContent() {
		if (attached) {
			return;
		}
		attached = true;
		com.uzmap.pkg.uzcore.config.WindowConfig child = pageContext.getConfig();
		com.uzmap.pkg.uzcore.uzmodule.param.FrameParam param = new com.uzmap.pkg.uzcore.uzmodule.param.FrameParam(options.build());
		param.setBaseUrl(pageContext.getBaseUrl());
		param.setMetrics(child.density, child.getWidth(), child.getHeight());
		// The per-frame avm option overrides the window default; param is never null here, so the
		// fallback branch is not taken.
		boolean isLoading = param != null ? param.getAvm(child.avm) : child.avm;
		PageWebView view = PageFactory.createWebView(getContext(), pageContext,
				2, param.name, isLoading);
		view.setScaleEnabled(param.scaleEnabled);
		view.setHorizontalScrollBarEnabled(param.isHScrollBarEnabled(child.hScrollBarEnabled));
		view.setVerticalScrollBarEnabled(param.isVScrollBarEnabled(child.vScrollBarEnabled));
		view.setOverScrollMode(param.overScrollMode);
		view.setAllowEdit(param.allowEdit);
		String multipopup = param.getRefreshHeader(child.refreshHeader);
		PageContainer pageView = PageFactory.createContainer(getContext(), view, multipopup);
		pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		pageView.setProgress(param.progress);
		boolean bounce = child.bounces;
		// An explicit "bounces" option wins; when it is absent the window's bounces value is used.
		pageView.setBounces(param.isNull("bounces") ? bounce
				: param.bounces);
		// Pages with a pending animation start invisible so they do not show before the animation
		// runs.
		if (param.hasAnimation()) {
			pageView.setPendingAnimation(param.animation);
			pageView.setVisibility(View.INVISIBLE);
		}
		// Without its own rect the frame takes the window rect from the config.
		if (param.hasRect()) {
			LayoutHelper.applyRect(pageView,
					param.getRect(child));
		} else {
			LayoutHelper.applyRect(pageView, child.getRect());
		}
		// The container is added and the web view initialized before the page param is set and
		// content is opened.
		addView(pageView);
		view.initialize();
		view.setPageParam(param.pageParam);
		pageContext.addFrame(param.name, pageView);
		String url = param
				.url;
		String data = param
				.data;
		// Inline data takes precedence over loading the url; headers are only sent on the url
		// path.
		if (!com.uzmap.pkg.common.util.StringUtils.isEmpty((CharSequence) data)) {
			view.openData(url, data);
		} else {
			view.open(url, param.headers);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initContent();
	}
}
