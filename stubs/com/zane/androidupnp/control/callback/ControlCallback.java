/*
 * Stand-in for the UPnP control library's action callback (com.zane.androidupnp): called on the main
 * thread when the renderer has answered. The response carries nothing here (null).
 */
package com.zane.androidupnp.control.callback;

import com.zane.androidupnp.entity.IResponse;

public interface ControlCallback {

	void success(IResponse response);

	void fail(IResponse response);
}
