/*
 * Builds and posts a system notification for a pushed message, choosing its large icon from the
 * message type and alert level. Each call takes the next id from the lastNotification counter in
 * Settings and uses it for both the PendingIntent and the notification. It then stores the id
 * back, so successive notifications stack instead of replacing one another.
 */
package it.selsalix.informacittadino.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.settings.Settings;

public class NotificationBuilder
{
    private Context context;
    private Settings settings;


    public NotificationBuilder(Context context, Settings settings)
    {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    public void sendNotification(String title, String body, String type, int level, Intent intent)
    {

        // With no stored value the first id is -1 + 1 = 0, then 1, 2 and so on, continuing across
        // restarts because the counter lives in Settings.
        int currentNotificationId = settings.getInt("lastNotification", -1) + 1;


        // Using the id as request code gives each notification its own PendingIntent; with a
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, currentNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The body may carry HTML markup, which is rendered to styled text for both the collapsed
        // and the expanded view.
        @SuppressWarnings("deprecation") Spanned bodyText = Html.fromHtml(body);

        // A null title falls back to the app name, and the number shown is the current badgeNumber
        // setting.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getIconId(type, level)))
                .setContentTitle(title == null ? context.getString(R.string.app_name) : title)
                .setContentText(bodyText)
                .setStyle( new NotificationCompat.BigTextStyle().bigText(bodyText))
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLights(Color.BLUE, 500, 500)
                .setNumber(settings.getInt("badgeNumber", 0));



        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(currentNotificationId, notificationBuilder.build());


        // Stored only after notify returns, so if building or posting throws, the counter is not
        // advanced.
        settings.setInt("lastNotification", currentNotificationId);
    }

    private int getIconId(String type, int level)
    {
        // Alerts with level 1 to 4 get a level-specific icon; any other level gets the generic
        // alert icon, so ("alert", 0), the default when the message has no level, returns
        // alert_icon.
        if (type.equals("alert"))
        {
            switch (level)
            {
                case 1:
                    return R.drawable.alert_icon_1;
                case 2:
                    return R.drawable.alert_icon_2;
                case 3:
                    return R.drawable.alert_icon_3;
                case 4:
                    return R.drawable.alert_icon_4;
                default:
                    return R.drawable.alert_icon;
            }
        }
        // Every non-alert type uses the news icon.
        return R.drawable.news_icon;
    }

}
