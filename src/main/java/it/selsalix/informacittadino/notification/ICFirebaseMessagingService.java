/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. onCreate must run first,
 * because it fills the injected badge loader, gateways, settings and notification builder that the
 * other callbacks use. A data message raises the badge and then either triggers a synchronous news
 * fetch, when it is silent, or posts a notification. A new token subscribes the app to topics and
 * registers the token through an async task, which onDestroy cancels.
 */
package it.selsalix.informacittadino.notification;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.badge.BadgeLoader;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.gateway.NewsGateway;
import it.selsalix.informacittadino.gateway.OnFetchedNewsListener;
import it.selsalix.informacittadino.gateway.OnTokenRegisteredListener;
import it.selsalix.informacittadino.gateway.PushNotifierGateway;
import it.selsalix.informacittadino.settings.Settings;
import it.selsalix.informacittadino.task.RegisterTokenAsyncTask;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ICFirebaseMessagingService extends FirebaseMessagingService implements OnFetchedNewsListener, OnTokenRegisteredListener
{
    public static final String TAG = ICFirebaseMessagingService.class.toString();
    @Inject
    BadgeLoader badgeLoader;
    @Inject
    NewsGateway newsGateway;
    @Inject
    PushNotifierGateway notifierGateway;
    @Inject
    Settings settings;
    @Inject
    NotificationBuilder builder;

    private RegisterTokenAsyncTask registerTokenTask;

    @Override
    public void onCreate()
    {
        super.onCreate();
        ((InformaCittadinoApplication) getApplication()).inject(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (registerTokenTask != null)
            registerTokenTask.cancel(true);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages whose data map is empty are ignored here.
        final Map<String, String> data = remoteMessage.getData();
        // Check if message contains a data payload.
        if (data.size() > 0)
            handleMessage(remoteMessage, data);
    }

    /**
     * Extract message data, show the notification and
     * increment the badge number
     *
     * @param remoteMessage
     * @param data
     */
    private void handleMessage(RemoteMessage remoteMessage, Map<String, String> data)
    {

        Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        String title = data.get("title");
        String message = data.get("message");
        int level = 0;
        // level and silent default to 0 when absent; a present but non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (data.containsKey("level"))
            level = Integer.parseInt(data.get("level"));
        String type = News.getTypeFromString(data.get("type"));

        String id = data.get("id");

        int isSilent = 0;
        if (data.containsKey("silent"))
            isSilent = Integer.parseInt(data.get("silent"));

        // The news_type and news_id extras travel with the notification into HomeSliderActivity
        // when the user taps it.
        Intent intent = new Intent(this, HomeSliderActivity.class);
        intent.putExtra("news_type", type);
        intent.putExtra("news_id", id);

        // The badge is incremented for every data message, silent ones included, before the branch
        // below.
        badgeLoader.increment();

        if (isSilent != 0)
        {
            Log.d(TAG, "Silent notification received");
            // Silent messages only refresh news through this listener, and onFetchedNewsSuccess
            // discards the result, so nothing is shown to the user.
            newsGateway.fetchAllNewsSynch(this);
        }
        else
        {
            // Alerts bypass the user setting: with notificationsEnabled false, type "alert" is
            // still shown and any other type is dropped; the setting defaults to true.
            if (settings.getBoolean("notificationsEnabled", true) || "alert".equals(type))
            {
                Log.d(TAG, "Notification received");
                builder.sendNotification(title, message, type, level, intent);
            }
        }
    }

    /**
     * Called when a new FCM token is generated.
     */


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Subscribes to the notification topics and sends the token to the push notifier.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token)
    {

        try
        {
            // A failed topic subscription is only logged, so the token is still sent to the
            // notifier below.
            FirebaseHelper.subscribeToAllTopic(this, TAG);
        } catch (IllegalStateException e)
        {
            Log.e(TAG, "Could not subscribe to notifications:" + e.getMessage());
        }

        // Kept in a field so onDestroy can cancel the request if the service stops while it is
        // running.
        registerTokenTask = new RegisterTokenAsyncTask(notifierGateway, token, this);
        registerTokenTask.execute();
    }

    @Override
    public void onError(int code)
    {
    }

    @Override
    public void onFetchedNewsSuccess(List<News> news)
    {
        // Noop
    }

    @Override
    public void onTokenRegistered()
    {
        Log.d(TAG, "Token successfully sent to pushnotifier");
    }

    @Override
    public void onFailedToRegisterToken()
    {
        Log.d(TAG, "Could not send token to pushnotifier");
    }
}
