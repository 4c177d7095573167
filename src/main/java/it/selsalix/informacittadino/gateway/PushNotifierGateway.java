package it.selsalix.informacittadino.gateway;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.http.OnJsonResponseListener;
import it.selsalix.informacittadino.settings.Settings;

import org.json.JSONObject;

/**
 * Registers a push token with the push notifier at the "pushNotifierUrl" setting.
 */
public class PushNotifierGateway
{
    private final JsonClient jsonClient;
    private final Settings settings;

    public PushNotifierGateway(JsonClient jsonClient, Settings settings)
    {
        this.jsonClient = jsonClient;
        this.settings = settings;
    }

    /**
     * Synchronous: call it off the main thread. The listener is called on the calling thread
     * before this returns, unless the server answers 2xx with something that is not a JSON object.
     */
    public void registerToken(String token, final OnTokenRegisteredListener listener)
    {
        RequestParams params = new RequestParams();
        params.put("token", token);
        jsonClient.post(settings.getString("pushNotifierUrl"), params, new OnJsonResponseListener()
        {
            @Override
            public void onSuccess(int status, JSONObject response, Header[] headers)
            {
                listener.onTokenRegistered();
            }

            @Override
            public void onFailure(int status, String body)
            {
                listener.onFailedToRegisterToken();
            }
        }, true);
    }
}
