/*
 * Stand-in for ExoPlayer's DownloadService: the Service that keeps the app running while its
 * DownloadManager (handed over by the subclass) downloads; started plainly or in the foreground.
 */
package com.google.android.exoplayer2.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public abstract class DownloadService extends Service {

	private static final String FOREGROUND = "foreground";

	public static void start(Context context, Class<? extends DownloadService> clazz) {
		context.startService(new Intent(context, clazz));
	}

	public static void startForeground(Context context, Class<? extends DownloadService> clazz) {
		Intent intent = new Intent(context, clazz).putExtra(FOREGROUND, true);
		if (Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	protected abstract DownloadManager getDownloadManager();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getDownloadManager();
		if (Build.VERSION.SDK_INT >= 26 && intent != null && intent.getBooleanExtra(FOREGROUND, false)) {
			getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel(FOREGROUND, "Downloads", NotificationManager.IMPORTANCE_LOW));
			// Posts a bare notification with id 1, whereas ExoPlayer's service gets it from the
			// subclass through getForegroundNotification.
			startForeground(1, new Notification.Builder(this, FOREGROUND)
					.setSmallIcon(android.R.drawable.stat_sys_download).build());
		}
		// ExoPlayer's service returns START_STICKY here.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// ExoPlayer's service throws UnsupportedOperationException on bind instead of returning
		// null.
		return null;
	}
}
