/*
 * Stand-in for ExoPlayer's DownloadManager, for HLS streams: reads the playlist (file or http url),
 * takes the first variant of a master playlist and fetches its segments, on a worker thread, into a
 * folder of the download directory; listeners hear of each change on the main looper. Removing a
 * download stops it and deletes its files.
 */
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	public interface Listener {
		void onDownloadChanged(DownloadManager downloadManager, Download download);

		void onDownloadRemoved(DownloadManager downloadManager, Download download);
	}

	private final File downloadDirectory;
	private final Map<String, Download> downloads = new ConcurrentHashMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "DownloadManager");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Takes only a folder here, unlike ExoPlayer, whose manager is built from a context, database
	 * provider, cache and data source factory and keeps segments in that cache.
	 */
	public DownloadManager(File downloadDirectory) {
		this.downloadDirectory = downloadDirectory;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public Download getDownload(String id) {
		return downloads.get(id);
	}

	public void addDownload(String id, Uri uri) {
		// A second add with a known id is dropped here, whereas ExoPlayer merges the new request
		// into the existing download.
		if (downloads.containsKey(id)) {
			return;
		}
		Download download = new Download(id, uri);
		downloads.put(id, download);
		post(download, Download.STATE_QUEUED);
		// The single worker thread runs one download at a time, unlike ExoPlayer, which runs
		// several in parallel by default.
		worker.execute(() -> download(download));
	}

	public void removeDownload(String id) {
		Download download = downloads.remove(id);
		if (download != null) {
			worker.execute(() -> {
				delete(folderOf(download));
				handler.post(() -> {
					for (Listener listener : listeners) {
						listener.onDownloadRemoved(this, download);
					}
				});
			});
		}
	}

	private File folderOf(Download download) {
		return new File(downloadDirectory, UUID.nameUUIDFromBytes(download.id.getBytes(StandardCharsets.UTF_8)).toString());
	}

	private boolean removed(Download download) {
		return downloads.get(download.id) != download;
	}

	private void post(Download download, int state) {
		handler.post(() -> {
			if (!removed(download)) {
				download.state = state;
				for (Listener listener : listeners) {
					listener.onDownloadChanged(this, download);
				}
			}
		});
	}

	private void download(Download download) {
		if (removed(download)) {
			return;
		}
		post(download, Download.STATE_DOWNLOADING);
		try {
			URL url = new URL(download.uri.toString());
			List<String> lines = readPlaylist(url);
			boolean variant = false;
			for (String line : lines) {
				// The first variant is always taken here, whereas ExoPlayer downloads the tracks
				// chosen in the request.
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					variant = true;
				} else if (variant && isUri(line)) {
					url = new URL(url, line);
					lines = readPlaylist(url);
					break;
				}
			}
			File folder = folderOf(download);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("cannot create " + folder);
			}
			int segment = 0;
			for (String line : lines) {
				if (isUri(line)) {
					if (removed(download)) {
						return;
					}
					copy(new URL(url, line), new File(folder, segment++ + ".ts"));
				}
			}
			post(download, Download.STATE_COMPLETED);
		} catch (IOException e) {
			// Any read error fails the download at once, with no retries as ExoPlayer makes.
			post(download, Download.STATE_FAILED);
		}
	}

	private static boolean isUri(String line) {
		return !line.isEmpty() && !line.startsWith("#");
	}

	private static List<String> readPlaylist(URL url) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				lines.add(line.trim());
			}
		}
		if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
			throw new IOException("not a playlist: " + url);
		}
		return lines;
	}

	private static void copy(URL url, File file) throws IOException {
		try (InputStream in = url.openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
