package it.selsalix.informacittadino.badge;

import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the badges of the news lists up to date with their counts in Database, and counts the
 * received push messages in the "badgeNumber" setting.
 */
public class BadgeLoader
{
    private final Settings settings;
    private final Database database;
    // Keyed by list type: "new_alerts", "old_alerts" or a news type. Several screens may badge
    // the same list.
    private final Map<String, List<BadgeUpdaterListener>> listeners = new HashMap<>();

    public BadgeLoader(Settings settings, Database database)
    {
        this.settings = settings;
        this.database = database;
    }

    /**
     * The listener gets the list's count at once: a badge may be created after the screen's
     * refresh (the dashboard's pager rebuilds its pages after onResume).
     */
    public void addListener(String listType, BadgeUpdaterListener listener)
    {
        List<BadgeUpdaterListener> list = listeners.get(listType);
        if (list == null)
        {
            list = new ArrayList<>();
            listeners.put(listType, list);
        }
        list.add(listener);
        listener.update(database.count(listType));
    }

    public void refresh()
    {
        for (String listType : listeners.keySet())
            refreshList(listType);
    }

    /**
     * Refreshes only the lists holding news of this type: both alert lists for "alert".
     */
    public void refresh(String newsType)
    {
        if ("alert".equals(newsType))
        {
            refreshList("new_alerts");
            refreshList("old_alerts");
        }
        else
            refreshList(newsType);
    }

    public void increment()
    {
        settings.setInt("badgeNumber", settings.getInt("badgeNumber", 0) + 1);
    }

    private void refreshList(String listType)
    {
        List<BadgeUpdaterListener> list = listeners.get(listType);
        if (list == null)
            return;
        int count = database.count(listType);
        for (BadgeUpdaterListener listener : list)
            listener.update(count);
    }
}
