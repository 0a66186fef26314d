/*
 * Lazily builds one process-wide DownloadManager and one DownloadTracker on top of it. setContext
 * must run before the first getDownloadManager or getDownloadTracker call, because the manager's
 * folder is read from the stored context.
 */
package com.dorrobex.module.download;

import android.content.Context;
import android.os.Environment;

import com.google.android.exoplayer2.offline.DownloadManager;

/**
 * Holds the app's one DownloadManager (downloading into the app's download folder), used by
 * HlsDownService, and the DownloadTracker the module works through.
 */
public class DownloadMgr {

	private static DownloadMgr instance;

	private Context context;
	private DownloadManager downloadManager;
	private DownloadTracker downloadTracker;

	public static synchronized DownloadMgr getInstance() {
		if (instance == null) {
			instance = new DownloadMgr();
		}
		return instance;
	}

	public synchronized void setContext(Context context) {
		// Only the application context is kept, so the singleton never holds on to the activity or
		// service that passed itself in.
		this.context = context.getApplicationContext();
	}

	public synchronized DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
		}
		return downloadManager;
	}

	public synchronized DownloadTracker getDownloadTracker() {
		if (downloadTracker == null) {
			// The tracker is built on the same manager that HlsDownService runs, so its listener
			// sees those downloads.
			downloadTracker = new DownloadTracker(getDownloadManager());
		}
		return downloadTracker;
	}
}
