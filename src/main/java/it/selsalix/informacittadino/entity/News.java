/*
 * Immutable value for one news item: the constructor sets every field and the getters only read
 * them back. NewsGateway builds each item from the server's JSON, normalises the type with
 * getTypeFromString and passes archived as false.
 */
package it.selsalix.informacittadino.entity;

import java.util.Locale;

public class News
{
    private final String id;
    private final String type;
    private final String title;
    private final String text;
    private final String date;
    private final int level;
    private final boolean archived;

    public News(String id, String type, String title, String text, String date, int level, boolean archived)
    {
        this.id = id;
        this.type = type;
        this.title = title;
        this.text = text;
        this.date = date;
        this.level = level;
        this.archived = archived;
    }

    /**
     * @return the type in lower case, "news" when none is given
     */
    public static String getTypeFromString(String type)
    {
        // Null and empty both map to "news". Otherwise the ROOT locale lowercases the same way on
        // every device, so "ALERT" always becomes "alert", even where the device language has
        // other case rules, such as Turkish.
        if (type == null || type.isEmpty())
            return "news";
        return type.toLowerCase(Locale.ROOT);
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    public String getDate()
    {
        return date;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isArchived()
    {
        return archived;
    }
}
