/*
 * Stand-in for the UPnP control library's callback for actions that return data
 * (com.zane.androidupnp): the data comes to receive, a failure to fail.
 */
package com.zane.androidupnp.control.callback;

import com.zane.androidupnp.entity.IResponse;

public interface ControlReceiveCallback extends ControlCallback {

	void receive(IResponse response);
}
