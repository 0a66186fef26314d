/*
 * Stand-in for the UPnP control library's device manager (com.zane.androidupnp): the chosen device
 * and GENA subscriptions to its services' events.
 */
package com.zane.androidupnp.service.manager;

import android.util.Log;

import com.zane.androidupnp.entity.ClingDevice;
import com.zane.androidupnp.util.Upnp;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;

public class DeviceManager {

	private ClingDevice selectedDevice;

	void setSelectedDevice(ClingDevice device) {
		selectedDevice = device;
	}

	ClingDevice getSelectedDevice() {
		return selectedDevice;
	}

	/**
	 * SUBSCRIBE to the chosen device's event URL of the service, on the worker thread. Nothing here
	 * reads the events; the CALLBACK GENA asks for names this host's address toward the device.
	 */
	void subscribe(final String serviceType) {
		final ClingDevice device = selectedDevice;
		Upnp.WORKER.execute(() -> {
			try {
				String[] urls = device == null ? null : device.getDevice().getServiceUrls(serviceType);
				if (urls == null) {
					throw new IOException(serviceType + " not on the chosen device");
				}
				URL event = new URL(urls[1]);
				String host;
				try (DatagramSocket route = new DatagramSocket()) {
					route.connect(new InetSocketAddress(event.getHost(), Math.max(event.getPort(), 80)));
					host = route.getLocalAddress().getHostAddress();
				}
				Upnp.request("SUBSCRIBE", urls[1], "", "CALLBACK: <http://" + host + "/>", "NT: upnp:event",
						"TIMEOUT: Second-1800");
			} catch (IOException e) {
				Log.w("DeviceManager", "subscribe " + serviceType, e);
			}
		});
	}
}
