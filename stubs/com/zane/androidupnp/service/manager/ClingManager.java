/*
 * Stand-in for the UPnP control library's manager (com.zane.androidupnp): the bound service, its
 * registry and search, the chosen device and its event subscriptions.
 */
package com.zane.androidupnp.service.manager;

import android.content.Context;

import com.zane.androidupnp.entity.ClingDevice;
import com.zane.androidupnp.service.ClingUpnpService;
import com.zane.androidupnp.util.Upnp;

import org.fourthline.cling.registry.Registry;

public class ClingManager {

	private static ClingManager instance;
	private ClingUpnpService upnpService;
	private DeviceManager deviceManager;

	public static synchronized ClingManager getInstance() {
		if (instance == null) {
			instance = new ClingManager();
		}
		return instance;
	}

	public void setUpnpService(ClingUpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public void setDeviceManager(DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	public Registry getRegistry() {
		return upnpService.getRegistry();
	}

	public void searchDevices() {
		if (upnpService != null) {
			upnpService.search();
		}
	}

	public void setSelectedDevice(ClingDevice device) {
		if (deviceManager != null) {
			deviceManager.setSelectedDevice(device);
		}
	}

	public ClingDevice getSelectedDevice() {
		return deviceManager == null ? null : deviceManager.getSelectedDevice();
	}

	/** The context is where the library would send event broadcasts; nothing here reads events. */
	public void registerAVTransport(Context context) {
		if (deviceManager != null) {
			deviceManager.subscribe(Upnp.AV_TRANSPORT);
		}
	}

	public void registerRenderingControl(Context context) {
		if (deviceManager != null) {
			deviceManager.subscribe(Upnp.RENDERING_CONTROL);
		}
	}

	/** Empties the service's registry and drops this manager with its service and chosen device. */
	public void destroy() {
		if (upnpService != null) {
			upnpService.getRegistry().shutdown();
		}
		synchronized (ClingManager.class) {
			instance = null;
		}
	}
}
