/*
 * Stand-in for Cling's device details (org.fourthline.cling): the friendly name a device describes
 * itself with.
 */
package org.fourthline.cling.model.meta;

public class DeviceDetails {

	private final String friendlyName;

	public DeviceDetails(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
