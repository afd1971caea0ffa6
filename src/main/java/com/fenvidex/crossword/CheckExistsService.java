/*
 * Runs as a started service that builds a notification, moves itself into the foreground with it,
 * and then leaves the foreground and stops itself within the same onStartCommand call. No work is
 * done between those two steps, and binding is not supported.
 */
package com.fenvidex.crossword;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class CheckExistsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			 super.onStartCommand(intent, flags, startId);
			    NotificationManager notif =
			                (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
			            NotificationCompat.Builder b = null;
			            // Android O and later require a channel id for the builder, so a channel
			            // is created or updated first. Older versions use the builder form without
			            // a channel.
			            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			                NotificationChannel notificationChannel = new NotificationChannel("ID", "Name",
			                    NotificationManager.IMPORTANCE_DEFAULT);

			                /* Create or update. */
			                notif.createNotificationChannel(notificationChannel);

			                b = new NotificationCompat.Builder(getApplicationContext(),
			                    notificationChannel.getId());
			            } else {
			                b = new NotificationCompat.Builder(getApplicationContext());
			            }
			            Notification notification = b
			                .setSmallIcon(DrawableIds.notificationIcon)
			                .setContentTitle(getResources().getString(StringIds.notificationTitle))
			                .setContentText("Checking app exists...")
			                .setDefaults(Notification.DEFAULT_ALL)
			                .setAutoCancel(true)
			                .build();
			            /* Post a notification to be shown in the status bar. */
			            startForeground(1337, notification);
		        // The notification posted by startForeground is removed here, and stopSelf ends
		        // the service within the same call.
		        stopForeground(true);
		        stopSelf();
		        // START_NOT_STICKY tells the system not to recreate the service if its process is
		        // killed after this returns.
		        return START_NOT_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes any bind request fail, so the service can only be started.
		return null;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
