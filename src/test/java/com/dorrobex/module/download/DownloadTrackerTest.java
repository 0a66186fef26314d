package com.dorrobex.module.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTrackerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private int state = -1, changes;

	@Test
	public void toggleDownloadsTheFirstVariantOrFails() throws Exception {
		write("a.ts", "segment a");
		write("b.ts", "segment b");
		write("media.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n");
		File master = write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nmedia.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2\nnone.m3u8\n");
		Context app = RuntimeEnvironment.getApplication();
		DownloadMgr mgr = DownloadMgr.getInstance();
		mgr.setContext(app);
		DownloadTracker tracker = mgr.getDownloadTracker();
		tracker.addListener(() -> changes++);
		mgr.getDownloadManager().addListener(new DownloadManager.Listener() {
			public void onDownloadChanged(DownloadManager m, Download d) {
				state = d.state;
			}

			public void onDownloadRemoved(DownloadManager m, Download d) {
				state = -1;
			}
		});

		tracker.toggleDownload(null, "hls", Uri.fromFile(master), "m3u8");
		await(Download.STATE_COMPLETED);
		File[] folders = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
		assertEquals(1, folders.length);
		assertEquals("segment a", read(new File(folders[0], "0.ts")));
		assertEquals("segment b", read(new File(folders[0], "1.ts")));
		assertEquals(3, changes);

		tracker.toggleDownload(null, "hls", Uri.fromFile(new File(tmp.getRoot(), "gone.m3u8")), "m3u8");
		await(Download.STATE_FAILED);
	}

	private void await(int expected) throws InterruptedException {
		for (int i = 0; i < 500 && state != expected; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, state);
	}

	private File write(String name, String text) throws Exception {
		return Files.writeString(new File(tmp.getRoot(), name).toPath(), text).toFile();
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}
}
