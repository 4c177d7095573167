/*
 * Reads the bundled settings.json asset or a JSON object from the server and writes each top-level
 * key into Settings through store, overwriting any earlier value under that key. The local path
 * reports to its listener at once. The remote path is synchronous and returns a code, which
 * LoadRemoteAppInfoAsyncTask turns into listener calls. The codes match the listener contract: 1
 * for I/O or HTTP failures, 2 for content that did not parse.
 */
package it.selsalix.informacittadino.gateway;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import it.selsalix.informacittadino.config.JsonReader;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.http.OnJsonResponseListener;
import it.selsalix.informacittadino.settings.Settings;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app settings, bundled or from the server, into Settings key by key: arrays as
 * string sets, anything else as its text.
 */
public class SettingsGateway
{
    private final Context context;
    private final JsonClient jsonClient;
    private final Settings settings;

    public SettingsGateway(Context context, JsonClient jsonClient, Settings settings)
    {
        this.context = context;
        this.jsonClient = jsonClient;
        this.settings = settings;
    }

    public void fetchLocalAppSettings(OnAppSettingsListener listener)
    {
        JSONObject json;
        try
        {
            // A missing asset or a read failure throws IOException and gives error 1. A null
            // result from JsonReader is reported as error 2.
            json = new JsonReader().parse(context.getAssets().open("settings.json"));
        }
        catch (IOException e)
        {
            listener.onError(1);
            return;
        }
        if (json == null)
        {
            listener.onError(2);
            return;
        }
        // Storing comes before onFetchedAppSettings, so the listener can already read the new
        // values.
        store(json);
        listener.onFetchedAppSettings();
    }

    /**
     * Synchronous: call it off the main thread.
     *
     * @return 0 on success, otherwise the error code
     */
    public int fetchRemoteAppSettings(String url)
    {
        // Stays 2 when JsonClient calls nothing: a 2xx body that is JSON but not an object.
        final int[] result = {2};
        jsonClient.get(url, new OnJsonResponseListener()
        {
            @Override
            public void onSuccess(int status, JSONObject response, Header[] headers)
            {
                store(response);
                result[0] = 0;
            }

            @Override
            public void onFailure(int status, String body)
            {
                // As in NewsGateway, a 2xx status that still lands here means an unusable body, so
                // it gives 2; a status outside 2xx gives 1.
                result[0] = status >= 200 && status < 300 ? 2 : 1;
            }
        }, true);
        return result[0];
    }

    private void store(JSONObject json)
    {
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // A JSON null comes back as JSONObject.NULL, not Java null, so the else branch stores
            // it as the text "null".
            Object value = json.opt(key);
            if (value instanceof JSONArray)
            {
                JSONArray array = (JSONArray) value;
                Set<String> set = new LinkedHashSet<>();
                for (int i = 0; i < array.length(); i++)
                    set.add(array.optString(i));
                settings.setStringSet(key, set);
            }
            else
            {
                // Numbers, booleans and nested objects are all flattened to their JSON text, so 3
                // is stored as "3" and a nested object as its serialised form.
                settings.setString(key, value.toString());
            }
        }
    }
}
