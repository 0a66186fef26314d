/*
 * Stand-in for Cling's registry listener (org.fourthline.cling): told of each device the registry
 * gains, on the main thread.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public interface RegistryListener {

	/**
	 * Cling's interface instead has remoteDeviceAdded, localDeviceAdded and others.
	 */
	void deviceAdded(Registry registry, Device device);
}
