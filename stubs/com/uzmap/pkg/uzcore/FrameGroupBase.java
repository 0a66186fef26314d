/* Stand-in for the host engine's frame group: a page per frame, one shown; showing one tells the listener. */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.common.widget.pager.PageChangeListener;
import com.uzmap.pkg.uzcore.config.WindowConfig;
import com.uzmap.pkg.uzcore.page.PageWindow;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameParam;

import java.util.ArrayList;
import java.util.List;

public class FrameGroupBase extends FrameLayout {

	private final PageWindow window;
	private List<FrameParam> frames = new ArrayList<>();
	private int index;
	private PageChangeListener listener;

	public FrameGroupBase(Context context, PageWindow window) {
		super(context);
		this.window = window;
	}

	public void setFrames(FrameGroupParam param) {
		frames = param.frames;
	}

	public void applyParams(FrameGroupParam param) {
		index = param.index;
	}

	public void applyName(String name) {
		setTag(name);
	}

	/** There is no swiping between frames here. */
	public void setScrollEnabled(boolean enabled) {
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public FrameParam frameAt(int index) {
		return frames.get(index);
	}

	public void initFrames() {
		WindowConfig config = window.getConfig();
		for (FrameParam frame : frames) {
			PageWebView view = PageFactory.createWebView(getContext(), window, 3, frame.name, frame.getAvm(config.avm));
			addView(PageFactory.createContainer(getContext(), view, frame.getRefreshHeader(config.refreshHeader)));
			view.initialize();
			view.setPageParam(frame.pageParam);
			view.open(frame.url, frame.headers);
		}
		selectFrame(index, false, false);
	}

	public void selectFrame(int index, boolean animated, boolean reload) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
		if (listener != null) {
			listener.onPageSelected(index);
		}
	}
}
