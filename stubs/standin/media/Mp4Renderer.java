/*
 * Stand-in for a video renderer, shared by the ExoPlayer and ijkplayer stand-ins: it decodes nothing.
 * It opens the source (a file or an http url) off the main thread, reads the duration and the frame
 * size from the MP4 header (moov: mvhd, tkhd), then keeps the play position on SystemClock while
 * playing, at the set speed; a seek buffers for one main-loop turn. Events come on the main thread.
 */
package standin.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

public abstract class Mp4Renderer {

	private static final int MOOV = 0x6d6f6f76, TRAK = 0x7472616b, MVHD = 0x6d766864, TKHD = 0x746b6864;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable end = this::end;
	private long duration, base, startedAt = -1;
	private int width, height;
	private float speed = 1f, volume = 1f;
	private boolean ready, released;
	/**
	 * The surface is stored but no frame is ever drawn to it, while ExoPlayer and ijkplayer render
	 * decoded video onto the surface they are given.
	 */
	private Surface surface;

	/** The header is read. */
	protected abstract void onReady(int width, int height);

	protected abstract void onBuffering(boolean buffering);

	protected abstract void onEnded();

	protected abstract void onFailed(Exception e);

	public static InputStream openUri(String uri) throws IOException {
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			return new URL(uri).openStream();
		}
		return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
	}

	protected void open(final Callable<InputStream> source) {
		new Thread(() -> {
			try (InputStream in = source.call()) {
				readHeader(new DataInputStream(new BufferedInputStream(in)));
				main.post(() -> {
					if (!released) {
						ready = true;
						onReady(width, height);
					}
				});
			} catch (Exception e) {
				main.post(() -> {
					if (!released) {
						onFailed(e);
					}
				});
			}
		}).start();
	}

	private void readHeader(DataInputStream in) throws IOException {
		while (true) {
			long size = in.readInt() & 0xffffffffL;
			int type = in.readInt();
			long body = size == 1 ? in.readLong() - 16 : size - 8;
			if (body < 0) {
				throw new IOException("bad box");
			}
			if (type == MOOV) {
				byte[] b = new byte[(int) body];
				in.readFully(b);
				boxes(ByteBuffer.wrap(b), 0, b.length);
				if (duration <= 0) {
					throw new IOException("no duration");
				}
				return;
			}
			for (long n = body; n > 0; ) {
				int k = in.skipBytes((int) Math.min(n, 1 << 30));
				if (k <= 0) {
					throw new EOFException();
				}
				n -= k;
			}
		}
	}

	private void boxes(ByteBuffer b, int from, int to) {
		while (from + 8 <= to) {
			int size = b.getInt(from), type = b.getInt(from + 4), p = from + 8;
			if (size < 8 || from + size > to) {
				return;
			}
			boolean v1 = b.get(p) == 1;
			if (type == TRAK) {
				boxes(b, p, from + size);
			} else if (type == MVHD) {
				long scale = b.getInt(p + (v1 ? 20 : 12));
				long units = v1 ? b.getLong(p + 24) : b.getInt(p + 16) & 0xffffffffL;
				duration = scale > 0 ? units * 1000 / scale : 0;
			} else if (type == TKHD && width == 0) {
				int q = p + (v1 ? 88 : 76);
				width = b.getInt(q) >>> 16;
				height = b.getInt(q + 4) >>> 16;
			}
			from += size;
		}
	}

	public long getDuration() {
		return duration;
	}

	public long getCurrentPosition() {
		if (startedAt < 0) {
			return base;
		}
		// The position comes from elapsed uptime times the speed, capped at the duration, rather
		// than from decoded frames as in the real players.
		return Math.min(duration, base + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
	}

	public boolean isPlaying() {
		return startedAt >= 0;
	}

	public void setVideoSurface(Surface surface) {
		this.surface = surface;
	}

	/** Plays from the start again when at the end. */
	protected void play(boolean on) {
		if (!ready || released || on == isPlaying()) {
			return;
		}
		base = getCurrentPosition();
		startedAt = on ? SystemClock.uptimeMillis() : -1;
		if (on && base >= duration) {
			base = 0;
		}
		schedule();
	}

	public void seekTo(long ms) {
		if (!ready || released) {
			return;
		}
		rebase();
		base = Math.max(0, Math.min(ms, duration));
		schedule();
		onBuffering(true);
		main.post(() -> {
			if (!released) {
				onBuffering(false);
			}
		});
	}

	protected void rate(float speed) {
		rebase();
		this.speed = speed;
		schedule();
	}

	protected void gain(float volume) {
		// Only stored: no audio is produced, so the volume changes nothing audible, unlike the
		// real players.
		this.volume = volume;
	}

	public void release() {
		released = true;
		startedAt = -1;
		main.removeCallbacks(end);
	}

	private void rebase() {
		base = getCurrentPosition();
		if (isPlaying()) {
			startedAt = SystemClock.uptimeMillis();
		}
	}

	private void schedule() {
		main.removeCallbacks(end);
		if (isPlaying()) {
			main.postDelayed(end, (long) Math.ceil((duration - base) / speed));
		}
	}

	private void end() {
		base = duration;
		startedAt = -1;
		onEnded();
	}
}
