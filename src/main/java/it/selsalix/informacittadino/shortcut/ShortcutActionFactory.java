package it.selsalix.informacittadino.shortcut;

import android.content.Intent;

/**
 * Turns the intent of a launcher shortcut (action "shortcut_&lt;action&gt;", see
 * DashboardShortcutBuilder) into the action to run.
 */
public class ShortcutActionFactory
{
    private static final String PREFIX = "shortcut_";

    /**
     * @return null when the intent does not come from a shortcut
     */
    public ShortcutAction build(Intent intent, String newsConfig)
    {
        String action = intent.getAction();
        if (action == null || !action.startsWith(PREFIX) || action.length() == PREFIX.length())
            return null;
        return new ShortcutAction(action.substring(PREFIX.length()), intent.getStringExtra("parameters"), newsConfig);
    }
}
