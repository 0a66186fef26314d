/*
 * Stand-in for the UPnP control library's registry listener (com.zane.androidupnp): a device the
 * registry gains goes into ClingDeviceList, then to the DeviceListChangedListener.
 */
package com.zane.androidupnp.listener;

import com.zane.androidupnp.entity.ClingDevice;
import com.zane.androidupnp.entity.ClingDeviceList;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

public class BrowseRegistryListener implements RegistryListener {

	private DeviceListChangedListener listener;

	public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void deviceAdded(Registry registry, Device device) {
		ClingDevice clingDevice = new ClingDevice(device);
		ClingDeviceList.getInstance().addDevice(clingDevice);
		if (listener != null) {
			listener.onDeviceAdded(clingDevice);
		}
	}
}
