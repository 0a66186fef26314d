package com.ox.player.exo;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** The exo core's media cache: a cached url is read whole into the cache folder once, then played from there. */
public class ExoMediaSourceHelper {

	private static ExoMediaSourceHelper sInstance;
	private final File mCacheDir;

	private ExoMediaSourceHelper(Context context) {
		mCacheDir = new File(context.getCacheDir(), "exo-media");
	}

	/**
	 * Synchronized so concurrent first calls make one instance; only the application context is
	 * kept, so no activity is held.
	 */
	public static synchronized ExoMediaSourceHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ExoMediaSourceHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	public DataSource getDataSource(String url, boolean cache) {
		final DataSource upstream = new DefaultDataSource(url);
		if (!cache) {
			return upstream;
		}
		// nameUUIDFromBytes gives a name-based UUID, so the same url always maps to the same cache
		// file.
		final File file = new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
		return new DataSource() {
			@Override
			public InputStream open() throws IOException {
				// A file under this name is always whole: copy writes to a .part file and renames
				// it only at the end.
				if (!file.exists()) {
					try (InputStream in = upstream.open()) {
						copy(in, file);
					}
				}
				return new FileInputStream(file);
			}
		};
	}

	/**
	 * Writes the stream into a part file beside the file (its folder made), renamed to the file
	 * once whole; on failure the part is deleted. With what Android has from API 21.
	 */
	public static void copy(InputStream in, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		try {
			try (OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				// Ends when read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			// renameTo reports failure by returning false, so it becomes an IOException and the
			// part is removed below.
			if (!part.renameTo(file)) {
				throw new IOException("cache " + file);
			}
		} catch (IOException e) {
			part.delete();
			throw e;
		}
	}

	/** Empties the cache folder. */
	public void clearCache() {
		// Null when the folder was never made or cannot be listed.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
