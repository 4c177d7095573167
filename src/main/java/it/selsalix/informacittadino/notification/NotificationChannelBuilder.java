package it.selsalix.informacittadino.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import it.selsalix.informacittadino.R;

/**
 * From Android 8 a notification shows only on an existing channel: this creates the one that
 * NotificationBuilder posts to.
 */
public class NotificationChannelBuilder
{
    @TargetApi(Build.VERSION_CODES.O)
    public static void buildDefaultChannel(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationChannel channel = new NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that exists already only updates its name.
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
