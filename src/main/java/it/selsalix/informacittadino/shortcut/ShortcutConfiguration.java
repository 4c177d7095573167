/*
 * Immutable holder for one dashboard shortcut entry: the constructor sets every field and the
 * getters only read them.
 */
package it.selsalix.informacittadino.shortcut;

/**
 * One entry of dashboard_shortcuts.json. Titles and icon are resource names.
 */
public class ShortcutConfiguration
{
    private final String titleShort;
    private final String titleLong;
    private final String action;
    private final String icon;
    /**
     * Kept as given: this class neither checks nor parses it and accepts any value, including
     * null.
     */
    private final String parameters;

    public ShortcutConfiguration(String titleShort, String titleLong, String action, String icon, String parameters)
    {
        this.titleShort = titleShort;
        this.titleLong = titleLong;
        this.action = action;
        this.icon = icon;
        this.parameters = parameters;
    }

    public String getTitleShort()
    {
        return titleShort;
    }

    public String getTitleLong()
    {
        return titleLong;
    }

    public String getAction()
    {
        return action;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getParameters()
    {
        return parameters;
    }
}
