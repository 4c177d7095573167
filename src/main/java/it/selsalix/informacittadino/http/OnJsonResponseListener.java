/*
 * JsonClient's callbacks: a parsed JSON object with its headers, or a failure status with the body
 * text.
 */
package it.selsalix.informacittadino.http;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface OnJsonResponseListener
{
    void onSuccess(int status, JSONObject response, Header[] headers);

    void onFailure(int status, String body);
}
