/*
 * Stand-in for a DLNA media renderer: a device on the network (a TV, say), not library code. Started
 * by the tests and the example on 127.0.0.1. It answers SSDP M-SEARCH on a UDP port, serves its
 * description over HTTP, and answers the AVTransport / RenderingControl SOAP actions the control point
 * sends and GENA SUBSCRIBE (it sends no events). It decodes nothing: every URI plays as a track of
 * TRACK_SECONDS, the position advancing in real time while playing.
 */
package standin;

import com.zane.androidupnp.util.Upnp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DlnaRenderer {

	public static final long TRACK_SECONDS = 600;

	private final String name;
	private final String udn = "uuid:" + UUID.randomUUID();
	private final DatagramSocket ssdp;
	private final ServerSocket http;

	private String uri = "";
	private String state = "NO_MEDIA_PRESENT";
	private long positionMillis;
	private long playingSince;
	private int volume = 20;
	private int subscriptions;

	/** ssdpPort 0 takes any free port (see getSsdpPort). */
	public DlnaRenderer(String name, int ssdpPort) throws IOException {
		this.name = name;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
		http = new ServerSocket(0, 10, loopback);
		start("renderer-ssdp", this::answerSearches);
		start("renderer-http", this::serve);
	}

	public int getSsdpPort() {
		return ssdp.getLocalPort();
	}

	public synchronized String getUri() {
		return uri;
	}

	/** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
	public synchronized String getState() {
		return state;
	}

	public synchronized int getVolume() {
		return volume;
	}

	public synchronized int getSubscriptions() {
		return subscriptions;
	}

	public void close() throws IOException {
		ssdp.close();
		http.close();
	}

	private static void start(String name, Runnable loop) {
		Thread thread = new Thread(loop, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void answerSearches() {
		byte[] buffer = new byte[4096];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(packet);
				String search = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
				String st = Upnp.header(search, "ST");
				if (search.startsWith("M-SEARCH") && ("ssdp:all".equals(st) || Upnp.MEDIA_RENDERER.equals(st))) {
					// A UPnP device answers ssdp:all with one response per root device, UUID,
					// device type and service, and announces itself with NOTIFY; this stub sends a
					// single response echoing the ST and never announces.
					byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://"
							+ http.getInetAddress().getHostAddress() + ":" + http.getLocalPort() + "/description.xml\r\nST: " + st + "\r\nUSN: " + udn + "::"
							+ Upnp.MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
					ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed, or one bad packet
			}
		}
	}

	private void serve() {
		while (!http.isClosed()) {
			try (Socket socket = http.accept()) {
				socket.setSoTimeout(5000);
				String[] request = Upnp.read(new BufferedInputStream(socket.getInputStream()));
				String[] line = request[0].substring(0, request[0].indexOf("\r\n")).split(" ");
				String status = "200 OK";
				String body = "";
				String[] headers = { "CONTENT-TYPE: text/xml; charset=\"utf-8\"" };
				if (line[0].equals("GET") && line[1].equals("/description.xml")) {
					body = description();
				} else if (line[0].equals("SUBSCRIBE") && line[1].endsWith("/event")) {
					// Any SUBSCRIBE to an event path counts, with CALLBACK and NT never checked,
					// where a UPnP device answers 412 Precondition Failed when they are missing.
					synchronized (this) {
						subscriptions++;
					}
					headers = new String[] { "SID: uuid:" + UUID.randomUUID(), "TIMEOUT: Second-1800" };
				} else if (line[0].equals("POST") && (line[1].equals("/avt") || line[1].equals("/rc"))) {
					String soapAction = Upnp.header(request[0], "SOAPACTION").replace("\"", "");
					String action = soapAction.substring(soapAction.indexOf('#') + 1);
					String out = act(action, request[1]);
					if (out == null) {
						// Every refused or unknown action gets code 701, where a UPnP device uses
						// other codes too, such as 401 for an action it does not know.
						status = "500 Internal Server Error";
						body = Upnp.envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
								+ "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>"
								+ "<errorDescription>Transition not available</errorDescription></UPnPError></detail></s:Fault>");
					} else {
						String service = soapAction.substring(0, soapAction.indexOf('#'));
						body = Upnp.envelope("<u:" + action + "Response xmlns:u=\"" + service + "\">" + out + "</u:"
								+ action + "Response>");
					}
				} else {
					status = "404 Not Found";
				}
				Upnp.send(socket.getOutputStream(), "HTTP/1.1 " + status, body, headers);
			} catch (IOException | RuntimeException e) {
				// closed, or one bad request
			}
		}
	}

	private String description() {
		return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
				+ "<minor>0</minor></specVersion><device><deviceType>" + Upnp.MEDIA_RENDERER + "</deviceType><friendlyName>"
				+ Upnp.escape(name) + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>DlnaRenderer</modelName>"
				+ "<UDN>" + udn + "</UDN><serviceList>" + service(Upnp.AV_TRANSPORT, "AVTransport", "/avt")
				+ service(Upnp.RENDERING_CONTROL, "RenderingControl", "/rc") + "</serviceList></device></root>";
	}

	private static String service(String type, String id, String path) {
		return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id
				+ "</serviceId><controlURL>" + path + "</controlURL><eventSubURL>" + path + "/event</eventSubURL></service>";
	}

	/** Carries out one action; its out arguments, or null where the transport state does not allow it. */
	private synchronized String act(String action, String args) {
		switch (action) {
		case "SetAVTransportURI":
			uri = Upnp.value(args, "CurrentURI");
			state = "STOPPED";
			positionMillis = 0;
			return "";
		case "Play":
			if (uri.isEmpty()) {
				return null;
			}
			positionMillis = position();
			// The Speed argument is never read, so play always runs at normal speed.
			playingSince = System.nanoTime();
			state = "PLAYING";
			return "";
		case "Pause":
			if (!state.equals("PLAYING")) {
				return null;
			}
			positionMillis = position();
			state = "PAUSED_PLAYBACK";
			return "";
		case "Stop":
			if (!uri.isEmpty()) {
				state = "STOPPED";
			}
			positionMillis = 0;
			return "";
		case "Seek":
			if (uri.isEmpty() || !"REL_TIME".equals(Upnp.value(args, "Unit"))) {
				return null;
			}
			// A target past the end is clamped to TRACK_SECONDS, where a real AVTransport refuses
			// it as an illegal seek target.
			positionMillis = Math.min(Upnp.seconds(Upnp.value(args, "Target")), TRACK_SECONDS) * 1000;
			playingSince = System.nanoTime();
			return "";
		case "GetPositionInfo":
			String rel = Upnp.time(position() / 1000);
			return "<Track>" + (uri.isEmpty() ? 0 : 1) + "</Track><TrackDuration>" + Upnp.time(uri.isEmpty() ? 0 : TRACK_SECONDS)
					+ "</TrackDuration><TrackMetaData></TrackMetaData><TrackURI>" + Upnp.escape(uri) + "</TrackURI><RelTime>"
					+ rel + "</RelTime><AbsTime>" + rel + "</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
		case "SetVolume":
			volume = Math.max(0, Math.min(100, Integer.parseInt(Upnp.value(args, "DesiredVolume"))));
			return "";
		default:
			return null;
		}
	}

	/** Milliseconds into the track. */
	private long position() {
		long at = positionMillis;
		if (state.equals("PLAYING")) {
			at += (System.nanoTime() - playingSince) / 1000000;
		}
		return Math.min(at, TRACK_SECONDS * 1000);
	}
}
