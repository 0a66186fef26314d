/*
 * Stand-in for the UPnP control library's Android service (com.zane.androidupnp): it holds the
 * registry and searches for media renderers with SSDP, reading each one's description over HTTP.
 */
package com.zane.androidupnp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zane.androidupnp.util.Upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.registry.Registry;

public class ClingUpnpService extends Service {

	private static final String TAG = "ClingUpnpService";
	/** The SSDP multicast group, searched only where the setting upnp.search.address is unset. */
	private static final String SSDP_GROUP = "239.255.255.250:1900";
	private static final int SEARCH_MILLIS = 3000;

	private final Registry registry = new Registry();
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public ClingUpnpService getService() {
			return ClingUpnpService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		registry.shutdown();
		super.onDestroy();
	}

	public Registry getRegistry() {
		return registry;
	}

	/**
	 * Sends an M-SEARCH for media renderers to the address in the setting upnp.search.address
	 * (host:port) and, for 3 s, adds each device that answers and has an AVTransport to the registry.
	 * Runs on a thread of its own.
	 */
	public void search() {
		Thread thread = new Thread(this::searchNow, "ssdp-search");
		thread.setDaemon(true);
		thread.start();
	}

	private void searchNow() {
		String address = System.getProperty("upnp.search.address");
		if (address == null || address.isEmpty()) {
			address = SSDP_GROUP;
		}
		int colon = address.lastIndexOf(':');
		byte[] message = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
				+ Upnp.MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(message, message.length, new InetSocketAddress(address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1)))));
			long end = System.currentTimeMillis() + SEARCH_MILLIS;
			byte[] buffer = new byte[4096];
			for (long left = SEARCH_MILLIS; left > 0; left = end - System.currentTimeMillis()) {
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.setSoTimeout((int) left);
				socket.receive(answer);
				String location = Upnp.header(new String(buffer, 0, answer.getLength(), StandardCharsets.UTF_8), "LOCATION");
				if (location != null) {
					describe(location);
				}
			}
		} catch (SocketTimeoutException e) {
			// the search time is over
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "search " + address, e);
		}
	}

	private void describe(String location) {
		try {
			String xml = Upnp.request("GET", location, "");
			URL base = new URL(location);
			Map<String, String[]> services = new HashMap<>();
			Matcher service = Pattern.compile("<service>([\\s\\S]*?)</service>").matcher(xml);
			while (service.find()) {
				String part = service.group(1);
				services.put(Upnp.value(part, "serviceType"), new String[] {
						new URL(base, Upnp.value(part, "controlURL")).toString(),
						new URL(base, Upnp.value(part, "eventSubURL")).toString() });
			}
			if (services.containsKey(Upnp.AV_TRANSPORT)) {
				registry.addDevice(new Device(new DeviceDetails(Upnp.value(xml, "friendlyName")), Upnp.value(xml, "UDN"),
						services));
			}
		} catch (IOException e) {
			Log.w(TAG, "description " + location, e);
		}
	}
}
