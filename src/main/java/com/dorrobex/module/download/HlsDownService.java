package com.dorrobex.module.download;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;

/** The download service of the app's HLS downloads: it runs DownloadMgr's manager. */
public class HlsDownService extends DownloadService {

	@Override
	protected DownloadManager getDownloadManager() {
		// The context comes from the service itself, so the manager can be made here even if the
		// module has not run.
		DownloadMgr mgr = DownloadMgr.getInstance();
		mgr.setContext(this);
		return mgr.getDownloadManager();
	}
}
