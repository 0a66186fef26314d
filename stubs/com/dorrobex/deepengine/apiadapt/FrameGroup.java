/* Stand-in for the script engine's frame group: what api.openFrameGroup and api.setFrameGroupIndex call. */
package com.dorrobex.deepengine.apiadapt;

import java.util.List;

public interface FrameGroup {
	void setGroupName(String name);
	void setDefaultIndex(int index);
	void setScrollEnabled(boolean enabled);
	void setPreload(int count);
	void setPageListener(PageListener listener);
	void loadFrames(List<APIParams> frames);
	void setIndex(int index, boolean scroll, boolean reload);
}
