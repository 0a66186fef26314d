/*
 * Stand-in for the UPnP control library's response type (com.zane.androidupnp): what control
 * callbacks are given.
 */
package com.zane.androidupnp.entity;

public interface IResponse {
}
