/*
 * Stand-in for the UPnP control library's position response (com.zane.androidupnp): a GetPositionInfo
 * answer.
 */
package com.zane.androidupnp.entity;

import org.fourthline.cling.support.model.PositionInfo;

public class ClingPositionResponse implements IResponse {

	private final PositionInfo info;

	public ClingPositionResponse(PositionInfo info) {
		this.info = info;
	}

	public PositionInfo getResponse() {
		return info;
	}
}
