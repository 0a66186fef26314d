/*
 * Stand-in for the UPnP control library's playback control (com.zane.androidupnp): SOAP actions to
 * the chosen device's AVTransport and RenderingControl.
 */
package com.zane.androidupnp.control;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zane.androidupnp.control.callback.ControlCallback;
import com.zane.androidupnp.control.callback.ControlReceiveCallback;
import com.zane.androidupnp.entity.ClingDevice;
import com.zane.androidupnp.entity.ClingPositionResponse;
import com.zane.androidupnp.service.manager.ClingManager;
import com.zane.androidupnp.util.Upnp;

import java.io.IOException;

import org.fourthline.cling.support.model.PositionInfo;

public class ClingPlayControl {

	private static final String PLAY = "<Speed>1</Speed>";

	private final Handler main = new Handler(Looper.getMainLooper());

	/** SetAVTransportURI with the url, then Play. */
	public void playNew(String url, ControlCallback callback) {
		execute(callback, Upnp.AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + Upnp.escape(url)
				+ "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>", "Play", PLAY);
	}

	public void play(ControlCallback callback) {
		execute(callback, Upnp.AV_TRANSPORT, "Play", PLAY);
	}

	public void pause(ControlCallback callback) {
		execute(callback, Upnp.AV_TRANSPORT, "Pause", "");
	}

	public void stop(ControlCallback callback) {
		execute(callback, Upnp.AV_TRANSPORT, "Stop", "");
	}

	/** Seeks to msec into the track (whole seconds). */
	public void seek(int msec, ControlCallback callback) {
		execute(callback, Upnp.AV_TRANSPORT, "Seek", "<Unit>REL_TIME</Unit><Target>" + Upnp.time(msec / 1000)
				+ "</Target>");
	}

	public void setVolume(int volume, ControlCallback callback) {
		execute(callback, Upnp.RENDERING_CONTROL, "SetVolume", "<Channel>Master</Channel><DesiredVolume>" + volume
				+ "</DesiredVolume>");
	}

	/** The position reaches receive as a ClingPositionResponse. */
	public void getPositionInfo(ControlReceiveCallback callback) {
		execute(callback, Upnp.AV_TRANSPORT, "GetPositionInfo", "");
	}

	/**
	 * Runs the actions (name, arguments pairs) one after another on the worker thread; the outcome
	 * reaches the callback on the main thread: fail when an action fails, else receive (GetPositionInfo)
	 * or success.
	 */
	private void execute(final ControlCallback callback, final String serviceType, final String... actions) {
		final ClingDevice device = ClingManager.getInstance().getSelectedDevice();
		Upnp.WORKER.execute(() -> {
			String reply = null;
			try {
				String[] urls = device == null ? null : device.getDevice().getServiceUrls(serviceType);
				if (urls == null) {
					throw new IOException(serviceType + " not on the chosen device");
				}
				for (int i = 0; i < actions.length; i += 2) {
					reply = Upnp.request("POST", urls[0], Upnp.envelope("<u:" + actions[i] + " xmlns:u=\"" + serviceType
							+ "\"><InstanceID>0</InstanceID>" + actions[i + 1] + "</u:" + actions[i] + ">"),
							"CONTENT-TYPE: text/xml; charset=\"utf-8\"", "SOAPACTION: \"" + serviceType + "#" + actions[i] + "\"");
				}
			} catch (IOException e) {
				Log.w("ClingPlayControl", serviceType + " " + actions[0], e);
				reply = null;
			}
			final String answer = reply;
			main.post(() -> {
				if (answer == null) {
					callback.fail(null);
				} else if (callback instanceof ControlReceiveCallback) {
					((ControlReceiveCallback) callback).receive(new ClingPositionResponse(
							new PositionInfo(Upnp.value(answer, "TrackDuration"), Upnp.value(answer, "RelTime"))));
				} else {
					callback.success(null);
				}
			});
		});
	}
}
