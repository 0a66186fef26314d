/*
 * Stand-in for Cling's registry (org.fourthline.cling): the devices found so far, one per UDN; a new
 * one reaches the listeners on the main thread.
 */
package org.fourthline.cling.registry;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.model.meta.Device;

public class Registry {

	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, Device> devices = new HashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public void addListener(RegistryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Called from the search thread. */
	public void addDevice(final Device device) {
		synchronized (devices) {
			if (devices.putIfAbsent(device.getUdn(), device) != null) {
				return;
			}
		}
		// Listeners run on the Android main thread here, unlike Cling's listener executor.
		main.post(() -> {
			for (RegistryListener listener : listeners) {
				listener.deviceAdded(this, device);
			}
		});
	}

	/** Forgets the devices and the listeners. */
	public void shutdown() {
		listeners.clear();
		synchronized (devices) {
			devices.clear();
		}
	}
}
