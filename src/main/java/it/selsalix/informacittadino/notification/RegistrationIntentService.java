/*
 * Handles each start intent on the IntentService worker thread. It fetches the push token from
 * FirebaseInstanceId, subscribes to the topic every device receives, and passes the token to
 * PushNotifierGateway. That call is synchronous and reports back to this service's own callbacks,
 * which only log the outcome.
 */
package it.selsalix.informacittadino.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.gateway.OnTokenRegisteredListener;
import it.selsalix.informacittadino.gateway.PushNotifierGateway;

import javax.inject.Inject;

/**
 * Started by the splash: subscribes to the notification topic and registers the current push
 * token, on the service's worker thread.
 */
public class RegistrationIntentService extends IntentService implements OnTokenRegisteredListener
{
    /**
     * Class.toString gives "class " followed by the full name. The same text serves as the log tag
     * and as the worker thread name passed to the superclass.
     */
    private static final String TAG = RegistrationIntentService.class.toString();

    @Inject
    PushNotifierGateway notifierGateway;

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    public void onCreate()
    {
        // Injection runs right after super.onCreate, so notifierGateway is set before any
        // onHandleIntent uses it.
        super.onCreate();
        ((InformaCittadinoApplication) getApplication()).inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String token;
        try
        {
            // If Firebase is not initialised, getInstance or the subscribe call throws
            // IllegalStateException, and the intent ends without registering a token.
            token = FirebaseInstanceId.getInstance().getToken();
            FirebaseHelper.subscribeToAllTopic(this, TAG);
        } catch (IllegalStateException e)
        {
            Log.e(TAG, "Could not get the push token:" + e.getMessage());
            return;
        }

        // No token yet: ICFirebaseMessagingService.onNewToken registers it when it arrives.
        if (token == null)
            return;
        notifierGateway.registerToken(token, this);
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
