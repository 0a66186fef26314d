/*
 * Stand-in for Cling's AVTransport position info (org.fourthline.cling): a renderer's answer to
 * GetPositionInfo.
 */
package org.fourthline.cling.support.model;

import com.zane.androidupnp.util.Upnp;

public class PositionInfo {

	private final String trackDuration;
	private final String relTime;

	public PositionInfo(String trackDuration, String relTime) {
		this.trackDuration = trackDuration;
		this.relTime = relTime;
	}

	public long getTrackDurationSeconds() {
		return Upnp.seconds(trackDuration);
	}

	/** The position in the track, "H:MM:SS". */
	public String getRelTime() {
		return relTime;
	}
}
