/*
 * Runs SettingsGateway.fetchRemoteAppSettings on the background thread and maps its code on the
 * main thread: 0 calls onFetchedAppSettings, and 1 or 2 is passed to onError unchanged.
 */
package it.selsalix.informacittadino.task;

import android.os.AsyncTask;

import it.selsalix.informacittadino.gateway.OnAppSettingsListener;
import it.selsalix.informacittadino.gateway.SettingsGateway;

/**
 * Fetches the server's app settings from the first execute argument. Once cancelled, the
 * listener is not called.
 */
public class LoadRemoteAppInfoAsyncTask extends AsyncTask<String, Void, Integer>
{
    private final SettingsGateway settingsGateway;
    private final OnAppSettingsListener listener;

    public LoadRemoteAppInfoAsyncTask(SettingsGateway settingsGateway, OnAppSettingsListener listener)
    {
        this.settingsGateway = settingsGateway;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... urls)
    {
        // Only the first URL is used. Calling execute with no argument throws
        // ArrayIndexOutOfBoundsException on the background thread.
        return settingsGateway.fetchRemoteAppSettings(urls[0]);
    }

    @Override
    protected void onPostExecute(Integer error)
    {
        if (error == 0)
            listener.onFetchedAppSettings();
        else
            listener.onError(error);
    }
}
