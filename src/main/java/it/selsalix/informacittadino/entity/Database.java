/*
 * SQLite helper over one table, news. saveNews inserts or updates the fetched items. getList,
 * count and archiveNewAlerts all build their filter from where and args, so a list type selects
 * the same rows in each.
 */
package it.selsalix.informacittadino.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fetched news. A list type is "new_alerts" (alerts not archived), "old_alerts" (archived
 * alerts) or a news type.
 */
public class Database extends SQLiteOpenHelper
{
    private static final String NAME = "news.db";
    /**
     * Raising this runs onUpgrade, which drops every stored item.
     */
    private static final int VERSION = 1;
    private static final String TABLE = "news";
    private static final String ALERT = "alert";

    public Database(Context context)
    {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // level and archived default to 0 when not given, so new rows start unarchived unless
        // saveNews says otherwise.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, type TEXT NOT NULL, title TEXT, text TEXT, "
                + "date TEXT, level INTEGER NOT NULL DEFAULT 0, archived INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drops all rows, so after an upgrade the news must be fetched again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Adds the new items and updates the known ones, keeping their archived flag.
     */
    public void saveNews(List<News> newsList)
    {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list: if any step throws, endTransaction runs without
        // setTransactionSuccessful and nothing is saved.
        db.beginTransaction();
        try
        {
            for (News news : newsList)
            {
                ContentValues values = new ContentValues();
                values.put("type", news.getType());
                values.put("title", news.getTitle());
                values.put("text", news.getText());
                values.put("date", news.getDate());
                values.put("level", news.getLevel());
                // An update that touches 0 rows means the id is new. The update values carry no
                // archived key, so a known item keeps its flag.
                if (db.update(TABLE, values, "id = ?", new String[]{news.getId()}) == 0)
                {
                    // id and archived are set only for the insert.
                    values.put("id", news.getId());
                    values.put("archived", news.isArchived() ? 1 : 0);
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public List<News> getList(String listType)
    {
        List<News> list = new ArrayList<>();
        // Newest first, with ties broken by descending id. date is TEXT, so it is compared as
        // text.
        try (Cursor c = getReadableDatabase().query(TABLE, null, where(listType), args(listType),
                null, null, "date DESC, id DESC"))
        {
            while (c.moveToNext())
            {
                list.add(new News(
                        c.getString(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("type")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("text")),
                        c.getString(c.getColumnIndexOrThrow("date")),
                        c.getInt(c.getColumnIndexOrThrow("level")),
                        c.getInt(c.getColumnIndexOrThrow("archived")) != 0));
            }
        }
        return list;
    }

    public int count(String listType)
    {
        // queryNumEntries returns a long, cast to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, where(listType), args(listType));
    }

    public void archiveNewAlerts()
    {
        ContentValues values = new ContentValues();
        values.put("archived", 1);
        // Only unarchived alerts change; other types keep their flag.
        getWritableDatabase().update(TABLE, values, where("new_alerts"), args("new_alerts"));
    }

    private static String where(String listType)
    {
        // A null list type throws here, since a switch on a null String fails.
        switch (listType)
        {
            case "new_alerts":
                return "type = ? AND archived = 0";
            case "old_alerts":
                return "type = ? AND archived = 1";
            default:
                return "type = ?";
        }
    }

    private static String[] args(String listType)
    {
        // Both alert lists filter on type "alert". Any other list type is used as the type itself,
        // so "events" matches type = 'events'.
        if ("new_alerts".equals(listType) || "old_alerts".equals(listType))
            return new String[]{ALERT};
        return new String[]{listType};
    }
}
