package com.dorrobex.module.download;

import android.content.Context;
import android.os.Environment;

import com.google.android.exoplayer2.offline.DownloadManager;

import java.io.File;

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

	/** The manager belongs to the application it was made for: another application gets its own. */
	public synchronized void setContext(Context context) {
		Context app = context.getApplicationContext();
		if (app != this.context) {
			this.context = app;
			downloadManager = null;
			downloadTracker = null;
		}
	}

	public synchronized DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			downloadManager = new DownloadManager(folder != null ? folder : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS));
		}
		return downloadManager;
	}

	public synchronized DownloadTracker getDownloadTracker() {
		if (downloadTracker == null) {
			downloadTracker = new DownloadTracker(getDownloadManager());
		}
		return downloadTracker;
	}
}
