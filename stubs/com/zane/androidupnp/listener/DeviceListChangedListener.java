/*
 * Stand-in for the UPnP control library's device-list listener (com.zane.androidupnp).
 */
package com.zane.androidupnp.listener;

import com.zane.androidupnp.entity.IDevice;

public interface DeviceListChangedListener {

	void onDeviceAdded(IDevice device);

	void onDeviceRemoved(IDevice device);
}
