package it.selsalix.informacittadino.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps one asynchronous and one synchronous loopj client that share default headers and one
 * persistent cookie store, so either kind of request sees the same session.
 */
public class JsonClient
{
    private static final String TAG = JsonClient.class.toString();

    private final AsyncHttpClient asyncClient;
    private final SyncHttpClient syncClient;
    private final PersistentCookieStore cookieStore;

    public JsonClient(Context context)
    {
        asyncClient = new AsyncHttpClient();
        asyncClient.setEnableRedirects(true);

        syncClient = new SyncHttpClient();
        syncClient.setEnableRedirects(true);
        // Both clients get this one store. With a store each, cookies set by a sync response would
        // not be sent by async requests, and the reverse. PersistentCookieStore keeps cookies in
        // SharedPreferences, so they survive an app restart.
        cookieStore = new PersistentCookieStore(context);
        syncClient.setCookieStore(cookieStore);
        asyncClient.setCookieStore(cookieStore);
    }

    /**
     * Launches a request using the <code>get</code> method.
     *
     * @param url      the url
     * @param listener the call-back method to be called on success or failure
     * @param sync     if true it will perform a synchronous request, otherwise an asynchronous one
     */
    public void get(String url, final OnJsonResponseListener listener, boolean sync)
    {
        Log.d(TAG, String.format("GET: url: %s", url));
        final JsonHttpResponseHandler handler = buildJsonResponseHandler(listener);

        // With sync true the request runs on the calling thread, and the listener has already been
        // called when this returns.
        if (sync)
            syncClient.get(url, handler);
        else
            asyncClient.get(url, handler);
    }

    /**
     * Launches a request using the <code>get</code> method.
     *
     * @param url      the url
     * @param listener the call-back method to be called on success or failure
     */
    public void rawGet(String url, final OnHttpResponseListener listener)
    {
        Log.d(TAG, String.format("GET: url: %s", url));
        // Always asynchronous. The listener gets the raw bytes, not parsed JSON.
        final AsyncHttpResponseHandler handler = buildHttpResponseHandler(listener);

        asyncClient.get(url, handler);
    }

    /**
     * Launches a request using the <code>post</code> method.
     *
     * @param url      the url
     * @param listener the call-back method to be called on success or failure
     * @param sync     if true it will perform a synchronous request, otherwise an asynchronous one
     */
    public void post(String url, final OnJsonResponseListener listener, boolean sync)
    {
        Log.d(TAG, String.format("POST: url: %s", url));

        final JsonHttpResponseHandler handler = buildJsonResponseHandler(listener);
        if (sync)
            syncClient.post(url, handler);
        else
            asyncClient.post(url, handler);
    }

    /**
     * Launches a request using the <code>post</code> method.
     *
     * @param url      the url
     * @param params   http request parameters
     * @param listener the call-back method to be called on success or failure
     * @param sync     if true it will perform a synchronous request, otherwise an asynchronous one
     */
    public void post(String url, RequestParams params, final OnJsonResponseListener listener, boolean sync)
    {
        // params must not be null. The whole request body is written to the debug log.
        Log.d(TAG, String.format("POST: url: %s body: %s", url, params.toString()));
        final JsonHttpResponseHandler handler = buildJsonResponseHandler(listener);

        if (sync)
            syncClient.post(url, params, handler);
        else
            asyncClient.post(url, params, handler);
    }

    /**
     * Asks the client to add an http header to each of the subsequent requests
     *
     * @param name  the header name
     * @param value the header value
     */
    public void addHeader(String name, String value)
    {
        // Every header change is applied to both clients. Changing only one would give sync and
        // async requests different headers.
        syncClient.addHeader(name, value);
        asyncClient.addHeader(name, value);
    }

    /**
     * Asks the client to remove an http header from the subsequent requests
     *
     * @param name the header name
     */
    public void removeHeader(String name)
    {
        syncClient.removeHeader(name);
        asyncClient.removeHeader(name);
    }

    /**
     * Removes all default headers from subsequent requests
     */
    public void removeAllHeaders()
    {
        syncClient.removeAllHeaders();
        asyncClient.removeAllHeaders();
    }

    /**
     * @return the list of the client cookies
     */
    public List<Cookie> getCookies()
    {
        return cookieStore.getCookies();
    }

    /**
     * Forgets the session cookies, in memory and in the persistent store
     */
    public void clearCookies()
    {
        cookieStore.clear();
    }

    /**
     * Sets-up the json response handler
     *
     * @return the json response handler object
     */
    private JsonHttpResponseHandler buildJsonResponseHandler(final OnJsonResponseListener listener)
    {
        // Only the JSONObject success overload is overridden. A 2xx body that parses to a JSON
        // array or a plain string goes to the library default, and the listener is not called.
        return new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.d(TAG, String.format("success: statusCode: %d response: %s", statusCode, response.toString()));
                listener.onSuccess(statusCode, response, headers);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                // A failure with no parsable JSON body reaches the listener as an empty message,
                // never null.
                String message = response == null ? "" : response.toString();

                Log.d(TAG, String.format("failure: statusCode: %d response: %s", statusCode, message));
                listener.onFailure(statusCode, message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // Used when the failure body is not JSON. The raw text is passed on as is, without
                // the null-to-empty replacement of the JSON overload.
                Log.d(TAG, String.format("failure: statusCode: %d response: %s", statusCode, responseString));
                listener.onFailure(statusCode, responseString);
            }
        };
    }

    /**
     * Sets-up the basic response handler
     *
     * @return the basic response handler object
     */
    private AsyncHttpResponseHandler buildHttpResponseHandler(final OnHttpResponseListener listener)
    {
        // Hands the status code and undecoded body bytes straight to the listener.
        return new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {

                listener.onSuccess(statusCode, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                listener.onSuccess(statusCode, responseBody);
            }
        };
    }
}
