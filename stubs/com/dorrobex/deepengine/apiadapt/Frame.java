/* Stand-in for the script engine's frame: the setters api.openFrame calls, option "x" calling setX. */
package com.dorrobex.deepengine.apiadapt;

public interface Frame {
	void setName(String name);
	void setUrl(String url);
	void setData(String data);
	void setHeaders(APIParams headers);
	void setPageParam(APIParams pageParam);
	void setProgress(APIParams progress);
	void setBounces(boolean bounces);
	void setHScrollBarEnabled(boolean enabled);
	void setVScrollBarEnabled(boolean enabled);
	void setScaleEnabled(boolean enabled);
	void setReload(boolean reload);
	void setHistoryGestureEnabled(boolean enabled);
	void setAvm(boolean avm);
	void setCustomRefreshHeader(String header);
	void setAllowEdit(boolean allowEdit);
	void setOverScrollMode(String mode);
}
