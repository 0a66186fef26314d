/*
 * Embeds a swipeable group of frames in a page window and builds its settings from values its
 * setters collect in a ParamsBuilder. Setters only record values under string keys, except
 * setIndex and setScrollEnabled, which also act on the view at once. loadFrames turns the frame
 * list into params, installs a listener that reports selections with the frame's name, and hands
 * the params to the base class. The first attach to a window then builds the group's name,
 * scrolling, rect and params from the same options and registers the group with the page window.
 */
package com.uzmap.pkg.frame;

import android.content.Context;

import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.FrameGroup;
import com.dorrobex.deepengine.apiadapt.PageListener;
import com.uzmap.pkg.common.ui.LayoutHelper;
import com.uzmap.pkg.common.widget.pager.PageChangeListener;
import com.uzmap.pkg.uzcore.FrameGroupBase;
import com.uzmap.pkg.uzcore.config.WindowConfig;
import com.uzmap.pkg.uzcore.external.ParamsBuilder;
import com.uzmap.pkg.uzcore.page.PageWindow;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam;

import java.util.List;

import org.json.JSONArray;

public class FrameGroupView extends FrameGroupBase implements FrameGroup {

	/**
	 * Guards initGroup so that a later re-attach to a window does not register the group with the
	 * page window a second time.
	 */
	private boolean started = false;

	private final PageWindow pageContext;
	
	/**
	 * Collects setter values under string keys; each build() turns whatever has been recorded so
	 * far into a fresh param object.
	 */
	private ParamsBuilder options;
	
	private PageListener pageListener;

	public FrameGroupView(Context context, PageWindow pageContext) {
		super(context, pageContext);
		this.pageContext = pageContext;
		options = new ParamsBuilder();
	}

	public void setIndex(int index, boolean scroll, boolean reload) {
		// Acts on the view at once, unlike setDefaultIndex, which only records "index" for the
		// next build.
		selectFrame(index, scroll, reload);
	}
	
	public void setScrollEnabled(boolean enabled){
		// Applies the flag to the view now and also records it, so later builds of the options
		// carry the same value.
		super.setScrollEnabled(enabled);
		options.put("scrollEnabled", enabled);
	}
	
	public void setPreload(int num) {
		options.put("preload", num);
	}

	public void setPageListener(PageListener listener) {
		this.pageListener = listener;
	}

	public void setDefaultIndex(int index) {
		options.put("index", index);
	}

	public void setGroupName(String name) {
		options.put("name", name);
	}
	
	@Override
	public void loadFrames(final List<APIParams> frames) {
		// A null or empty list leaves options, the listener and the frames untouched.
		if (frames == null || frames.size() == 0) {
			return;
		}
		JSONArray array = new JSONArray();
		for (APIParams frame : frames) {
			array.put(frame.asJSONObject());
		}
		options.put("frames", array);
		
		// The param is built from every option recorded so far, plus the page's base URL and
		// screen metrics, so call the setters first.
		WindowConfig config = pageContext.getConfig();
		FrameGroupParam param = new FrameGroupParam(options.build());
		param.setBaseUrl(pageContext.getBaseUrl());
		param.setMetrics(config.density, config.getWidth(), config.getHeight());
		setPageChangeListener(new PageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int index) {
				if (pageListener != null) {
					// The name comes from the frame at that index; for example, selecting index 1
					// reports 1 with frameAt(1).name.
					pageListener.onPageSelected(index, frameAt(index).name);
				}
			}
		});
		setFrames(param);
	}

	/**
	 * Builds the group from the options once, applies its name, scrolling, optional rect and
	 * params, then registers it and starts its frames.
	 */
	private void initGroup() {
		if (started) {
			return;
		}
		started = true;
		WindowConfig config = pageContext.getConfig();
		FrameGroupParam param = new FrameGroupParam(options.build());
		param.setBaseUrl(pageContext.getBaseUrl());
		param.setMetrics(config.density, config.getWidth(), config.getHeight());
		applyName(param.name);
		// Calls this class's override, which applies the parsed value and records it in options
		// again.
		setScrollEnabled(param.scrollEnabled);
		if (param.hasRect()) {
			LayoutHelper.applyRect(this, param.getRect(config));
		}
		applyParams(param);
		pageContext.addFrame(param.name, this);
		initFrames();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The super call runs first; then the group is initialised on its first attach.
		super.onAttachedToWindow();
		initGroup();
	}
}
