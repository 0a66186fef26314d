/*
 * Stand-in for Cling's device (org.fourthline.cling): a UPnP device as its description tells it -
 * details, UDN, and each service's control and event URLs (absolute), keyed by service type.
 */
package org.fourthline.cling.model.meta;

import java.util.Map;

public class Device {

	private final DeviceDetails details;
	private final String udn;
	private final Map<String, String[]> services;

	/** services: service type -> { controlURL, eventSubURL }. */
	public Device(DeviceDetails details, String udn, Map<String, String[]> services) {
		this.details = details;
		this.udn = udn;
		this.services = services;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public String getUdn() {
		return udn;
	}

	/** { controlURL, eventSubURL } of the service, or null when the device has no such service. */
	public String[] getServiceUrls(String serviceType) {
		// Cling's Device lacks this; it offers findService instead.
		return services.get(serviceType);
	}
}
