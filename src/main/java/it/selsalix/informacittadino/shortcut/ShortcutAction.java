package it.selsalix.informacittadino.shortcut;

import android.app.Activity;
import android.content.Intent;

import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.activity.news.NewsTabActivity;

/**
 * "alerts" opens the alerts screen; any other action opens the news tabs on the news type given
 * as the shortcut's parameters.
 */
public class ShortcutAction
{
    private final String action;
    private final String parameters;
    private final String newsConfig;

    ShortcutAction(String action, String parameters, String newsConfig)
    {
        this.action = action;
        this.parameters = parameters;
        this.newsConfig = newsConfig;
    }

    public void execute(Activity activity)
    {
        Intent intent;
        if ("alerts".equals(action))
            intent = new Intent(activity, AlertsActivity.class);
        else
        {
            intent = new Intent(activity, NewsTabActivity.class);
            intent.putExtra("params", newsConfig);
            intent.putExtra("news_type", parameters);
        }
        activity.startActivity(intent);
    }
}
