/*
 * Stand-in for the UPnP control library's device list (com.zane.androidupnp): the devices found, in
 * the order they were found.
 */
package com.zane.androidupnp.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClingDeviceList {

	private static ClingDeviceList instance;
	private final List<ClingDevice> devices = new ArrayList<>();

	public static synchronized ClingDeviceList getInstance() {
		if (instance == null) {
			instance = new ClingDeviceList();
		}
		return instance;
	}

	public void addDevice(ClingDevice device) {
		devices.add(device);
	}

	public Collection<ClingDevice> getClingDeviceList() {
		return devices;
	}

	public void destroy() {
		devices.clear();
	}
}
