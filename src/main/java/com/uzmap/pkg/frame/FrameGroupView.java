package com.uzmap.pkg.frame;

import android.content.Context;

import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.FrameGroup;
import com.dorrobex.deepengine.apiadapt.PageListener;
import com.uzmap.pkg.common.ui.LayoutHelper;
import com.uzmap.pkg.uzcore.FrameGroupBase;
import com.uzmap.pkg.uzcore.external.ParamsBuilder;

import java.util.List;

import org.json.JSONArray;

/**
 * Frame group whose options are gathered through setters and applied when first attached.
 */
public class FrameGroupView extends FrameGroupBase implements FrameGroup {

	private boolean started = false;

	private final com.uzmap.pkg.uzcore.page.PageWindow pageContext;
	
	private ParamsBuilder options;
	
	private PageListener pageListener;

	public FrameGroupView(Context context, com.uzmap.pkg.uzcore.page.PageWindow pageContext) {
		super(context, pageContext);
		this.pageContext = pageContext;
		options = new ParamsBuilder();
	}

	public void setIndex(int arg0, boolean arg1, boolean arg2) {
		selectFrame(arg0, arg1, arg2);
	}
	
	/**
	 * Also records the flag in options, because initGroup calls this again with the built value.
	 */
	public void setScrollEnabled(boolean enabled){
		super.setScrollEnabled(enabled);
		options.put("scrollEnabled", enabled);
	}
	
	public void setPreload(int num) {
		options.put("preload", num);
	}

	public void setPageListener(PageListener listener) {
		this.pageListener = listener;
	}

	public void setDefaultIndex(int arg0) {
		options.put("index", arg0);
	}

	public void setGroupName(String arg0) {
		options.put("name", arg0);
	}
	
	/**
	 * A null or empty list is ignored, leaving any earlier frames and listener as they were.
	 */
	@Override
	public void loadFrames(final List<APIParams> frames) {
		if (frames == null || frames.size() == 0) {
			return;
		}
		JSONArray array = new JSONArray();
		for (APIParams mfm : frames) {
			array.put(mfm.asJSONObject());
		}
		options.put("frames", array);
		
		com.uzmap.pkg.uzcore.config.WindowConfig child = pageContext.getConfig();
		com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam param = new com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam(options.build());
		param.setBaseUrl(pageContext.getBaseUrl());
		param.setMetrics(child.density, child.getWidth(), child.getHeight());
		setPageChangeListener(new com.uzmap.pkg.common.widget.pager.PageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int index) {
				// The listener is read when the event fires, so setPageListener may be called
				// after loadFrames.
				if (pageListener != null) {
					pageListener.onPageSelected(index, frameAt(
							index).name);
				}
			}
		});
		setFrames(param);
	}

	/**
	 * Runs once per instance; the started flag blocks any repeat on re-attach.
	 */
	private void initGroup() {
		if (started) {
			return;
		}
		started = true;
		com.uzmap.pkg.uzcore.config.WindowConfig child = pageContext.getConfig();
		com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam head = new com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam(options.build());
		head.setBaseUrl(pageContext.getBaseUrl());
		head.setMetrics(child.density, child.getWidth(), child.getHeight());
		applyName(head.name);
		setScrollEnabled(head.scrollEnabled);
		if (head.hasRect()) {
			LayoutHelper.applyRect(this,
					head.getRect(child));
		}
		applyParams(head);
		// The group registers under its name only after its params are applied and before frames
		// are initialized.
		pageContext.addFrame(head.name, this);
		initFrames();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initGroup();
	}
}
