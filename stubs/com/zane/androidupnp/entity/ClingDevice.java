/*
 * Stand-in for the UPnP control library's device entity (com.zane.androidupnp): wraps a Cling device.
 */
package com.zane.androidupnp.entity;

import org.fourthline.cling.model.meta.Device;

public class ClingDevice implements IDevice {

	private final Device device;

	public ClingDevice(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}
}
