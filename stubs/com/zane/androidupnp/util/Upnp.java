/*
 * Part of the stand-in for the UPnP control library (com.zane.androidupnp on Cling): the wire pieces
 * both ends share - one HTTP message read / sent over a socket, a SOAP envelope, an element's text,
 * XML escaping and H:MM:SS times. The renderer stand-in (standin.DlnaRenderer) uses them too.
 */
package com.zane.androidupnp.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Upnp {

	public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

	/** One background thread runs the control point's requests in the order they were made. */
	public static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "upnp-control");
		t.setDaemon(true);
		return t;
	});

	private Upnp() {
	}

	/** Reads one HTTP message: { start line and headers, body of Content-Length bytes }. */
	public static String[] read(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		int last = 0;
		while ((c = in.read()) != -1) {
			head.write(c);
			last = last << 8 | c;
			if (last == 0x0d0a0d0a) {
				break;
			}
		}
		if (head.size() == 0) {
			throw new IOException("connection closed");
		}
		String headers = head.toString("UTF-8");
		String length = header(headers, "Content-Length");
		byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
		return new String[] { headers, new String(body, StandardCharsets.UTF_8) };
	}

	/** Writes one HTTP message: start line, the given header lines, Content-Length and the body. */
	public static void send(OutputStream out, String start, String body, String... headers) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		StringBuilder head = new StringBuilder(start).append("\r\n");
		for (String h : headers) {
			head.append(h).append("\r\n");
		}
		head.append("Content-Length: ").append(data.length).append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.flush();
	}

	/** A header's value in an HTTP or SSDP head, or null. */
	public static String header(String head, String name) {
		for (String line : head.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** Sends one request and returns the response body; a status other than 2xx is an IOException. */
	public static String request(String method, String url, String body, String... headers) throws IOException {
		URL u = new URL(url);
		int port = u.getPort() == -1 ? 80 : u.getPort();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(u.getHost(), port), 3000);
			socket.setSoTimeout(5000);
			String[] all = new String[headers.length + 2];
			all[0] = "HOST: " + u.getHost() + ":" + port;
			all[1] = "Connection: close";
			System.arraycopy(headers, 0, all, 2, headers.length);
			send(socket.getOutputStream(), method + " " + (u.getFile().isEmpty() ? "/" : u.getFile()) + " HTTP/1.1", body, all);
			String[] reply = read(new BufferedInputStream(socket.getInputStream()));
			String status = reply[0].split("\r\n")[0];
			if (!status.matches("HTTP/1\\.[01] 2\\d\\d.*")) {
				throw new IOException(method + " " + url + ": " + status + " " + value(reply[1], "errorCode"));
			}
			return reply[1];
		}
	}

	public static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
				+ "</s:Body></s:Envelope>";
	}

	/** The text of the first element named tag (any namespace prefix), unescaped; "" when there is none. */
	public static String value(String xml, String tag) {
		Matcher m = Pattern.compile("<(\\w+:)?" + tag + "(\\s[^>]*)?>([^<]*)</").matcher(xml);
		if (!m.find()) {
			return "";
		}
		return m.group(3).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** "H:MM:SS" (a fraction of a second is dropped) to seconds; what is not a time gives 0. */
	public static long seconds(String time) {
		long total = 0;
		try {
			for (String part : time.split("\\.")[0].split(":")) {
				total = total * 60 + Long.parseLong(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return total;
	}

	public static String time(long seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
