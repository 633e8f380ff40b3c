/*
 * Keeps the app running in the foreground while an alarm is active. Each start command shows a
 * notification whose text is the start intent's "inputExtra" string, after first creating the
 * channel that Android 8 and later require. onBind returns null, so clients can't bind to the
 * service and can only start it.
 */
package com.mirevio.socialalert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class ExampleService extends Service {
    public static final String CHANNEL_ID = "AlarmaActiva";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra("inputExtra");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an ID that already exists doesn't add a second one, so
            // repeating this on every start command does no harm.
            NotificationChannel canal = new NotificationChannel(CHANNEL_ID, "Alarma activa", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(canal);
        }

        Notification notificacion = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(input)
                .setSmallIcon(R.drawable.logociudadano)
                .build();

        // ID 1 is reused on every start, so a later start replaces the same notification rather
        // than adding one. START_NOT_STICKY keeps the system from recreating the service after it
        // is killed.
        startForeground(1, notificacion);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
