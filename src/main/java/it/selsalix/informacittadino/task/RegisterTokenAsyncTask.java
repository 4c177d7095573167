package it.selsalix.informacittadino.task;

import android.os.AsyncTask;

import it.selsalix.informacittadino.gateway.OnTokenRegisteredListener;
import it.selsalix.informacittadino.gateway.PushNotifierGateway;

/**
 * Registers a push token in the background and tells the listener on the main thread. Once
 * cancelled, the listener is not called.
 */
public class RegisterTokenAsyncTask extends AsyncTask<Void, Void, Boolean>
{
    private final PushNotifierGateway gateway;
    private final String token;
    private final OnTokenRegisteredListener listener;

    public RegisterTokenAsyncTask(PushNotifierGateway gateway, String token, OnTokenRegisteredListener listener)
    {
        this.gateway = gateway;
        this.token = token;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // An answer that reaches neither callback counts as a failure.
        final boolean[] registered = {false};
        gateway.registerToken(token, new OnTokenRegisteredListener()
        {
            @Override
            public void onTokenRegistered()
            {
                registered[0] = true;
            }

            @Override
            public void onFailedToRegisterToken()
            {
            }
        });
        return registered[0];
    }

    @Override
    protected void onPostExecute(Boolean registered)
    {
        if (registered)
            listener.onTokenRegistered();
        else
            listener.onFailedToRegisterToken();
    }
}
