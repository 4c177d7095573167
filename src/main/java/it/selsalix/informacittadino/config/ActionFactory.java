/*
 * The entry's "class" and "title" are required and "params" is optional.
 */
package it.selsalix.informacittadino.config;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Intent of a dashboard button from its configuration entry.
 */
public class ActionFactory
{
    private static final String ACTIVITY_PACKAGE = "it.selsalix.informacittadino.activity.";

    public Intent build(Context context, JSONObject entry) throws JSONException, ClassNotFoundException
    {
        // "class" is relative to the activity package. For example, "news.NewsTabActivity" gives
        // it.selsalix.informacittadino.activity.news.NewsTabActivity, and an unknown name throws
        // ClassNotFoundException.
        Intent intent = new Intent(context, Class.forName(ACTIVITY_PACKAGE + entry.getString("class")));
        intent.putExtra("title", entry.getString("title"));
        Object params = entry.opt("params");
        if (params != null)
            intent.putExtra("params", params.toString());
        return intent;
    }
}
