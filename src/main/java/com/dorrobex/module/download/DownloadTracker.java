package com.dorrobex.module.download;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts or removes the download of a stream (its id is the uri) and tells its listeners, on the
 * main looper, whenever a download changes or is removed.
 */
public class DownloadTracker implements DownloadManager.Listener {

	public interface Listener {
		void onDownloadsChanged();
	}

	private final DownloadManager downloadManager;
	/**
	 * Copy-on-write, so a listener may be added while others are being told of a change.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	DownloadTracker(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
		// Registered here and never removed, so the tracker hears every change of this manager.
		downloadManager.addListener(this);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/** Starts downloading the HLS stream at uri, or removes its download (and files) if there is one. */
	public void toggleDownload(Activity activity, String name, Uri uri, String extension) {
		// The id is the uri's text, so a second toggle with the same uri removes the download the
		// first one added.
		String id = uri.toString();
		if (downloadManager.getDownload(id) != null) {
			downloadManager.removeDownload(id);
		} else {
			downloadManager.addDownload(id, uri);
		}
	}

	@Override
	public void onDownloadChanged(DownloadManager downloadManager, Download download) {
		onDownloadsChanged();
	}

	@Override
	public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
		onDownloadsChanged();
	}

	/**
	 * Changes and removals both come down to one call that carries no detail.
	 */
	private void onDownloadsChanged() {
		for (Listener listener : listeners) {
			listener.onDownloadsChanged();
		}
	}
}
