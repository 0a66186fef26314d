/*
 * Stand-in for the UPnP control library's device type (com.zane.androidupnp): what device-list
 * listeners are given.
 */
package com.zane.androidupnp.entity;

public interface IDevice {
}
