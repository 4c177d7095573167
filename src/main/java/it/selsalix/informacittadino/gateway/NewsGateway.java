/*
 * Builds the news URL from the "newsUrl" setting and the current locale code, asks JsonClient for
 * it, parses the "news" array into News objects, stores them in Database and then hands them to
 * the listener. Both public entry points share fetch and differ only in the sync flag passed to
 * JsonClient. A parse error and a 2xx answer that is not usable JSON both reach the listener as
 * error 2; other failures reach it as 1.
 */
package it.selsalix.informacittadino.gateway;

import cz.msebera.android.httpclient.Header;

import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.http.OnJsonResponseListener;
import it.selsalix.informacittadino.locale.LocaleUpdater;
import it.selsalix.informacittadino.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the news of the current locale from the "newsUrl" setting and saves them in Database.
 */
public class NewsGateway
{
    private final JsonClient jsonClient;
    private final Settings settings;
    private final Database database;
    private final LocaleUpdater localeUpdater;

    public NewsGateway(JsonClient jsonClient, Settings settings, Database database, LocaleUpdater localeUpdater)
    {
        this.jsonClient = jsonClient;
        this.settings = settings;
        this.database = database;
        this.localeUpdater = localeUpdater;
    }

    public void fetchAllNews(OnFetchedNewsListener listener)
    {
        fetch(listener, false);
    }

    /**
     * The listener is called on the calling thread before this returns.
     */
    public void fetchAllNewsSynch(OnFetchedNewsListener listener)
    {
        fetch(listener, true);
    }

    private void fetch(final OnFetchedNewsListener listener, boolean sync)
    {
        // For example, newsUrl X with locale "en" gives X?lang=en, so a change of locale changes
        // which news are requested.
        String url = settings.getString("newsUrl") + "?lang=" + localeUpdater.getCurrentLocaleCode();
        jsonClient.get(url, new OnJsonResponseListener()
        {
            @Override
            public void onSuccess(int status, JSONObject response, Header[] headers)
            {
                List<News> newsList;
                try
                {
                    newsList = parse(response);
                }
                catch (JSONException e)
                {
                    listener.onError(2);
                    return;
                }
                // Saving comes before the listener call, so a listener that reads Database already
                // sees the new list. A parse error returns earlier and leaves the stored news
                // untouched.
                database.saveNews(newsList);
                listener.onFetchedNewsSuccess(newsList);
            }

            @Override
            public void onFailure(int status, String body)
            {
                // A 2xx status here means the body arrived but was not a JSON object, so it counts
                // as a parse error (2). For example, 404 or 500 gives 1.
                listener.onError(status >= 200 && status < 300 ? 2 : 1);
            }
        }, sync);
    }

    private static List<News> parse(JSONObject response) throws JSONException
    {
        JSONArray items = response.getJSONArray("news");
        List<News> newsList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject item = items.getJSONObject(i);
            // getString makes id required: a missing id throws and fails the whole list through
            // the catch above. The other fields fall back to the optString and optInt defaults
            // when absent.
            newsList.add(new News(item.getString("id"), News.getTypeFromString(item.optString("type")),
                    item.optString("title"), item.optString("text"), item.optString("date"),
                    item.optInt("level"), false));
        }
        return newsList;
    }
}
