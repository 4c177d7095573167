/*
 * Thin wrapper over one private SharedPreferences file named "settings". Each getter reads with
 * the given default. Each setter applies a single-key edit with apply, which updates the in-memory
 * values at once and writes them to disk in the background.
 */
package it.selsalix.informacittadino.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * The app's settings, kept in the "settings" shared preferences.
 */
public class Settings
{
    private final SharedPreferences preferences;

    public Settings(Context context)
    {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getString(String key)
    {
        // A missing key reads as an empty string, so callers such as NewsGateway build URLs
        // without a null check.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue)
    {
        // Reading a key that was stored with another type throws ClassCastException, so each key
        // should keep a single type.
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value)
    {
        preferences.edit().putString(key, value).apply();
    }

    public Map<String, ?> getAll()
    {
        return preferences.getAll();
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue)
    {
        // By the SharedPreferences contract the returned set must not be modified; copy it before
        // making changes.
        return preferences.getStringSet(key, defaultValue);
    }

    public void setStringSet(String key, Set<String> value)
    {
        preferences.edit().putStringSet(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value)
    {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value)
    {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean hasKey(String key)
    {
        return preferences.contains(key);
    }

    public void remove(String key)
    {
        preferences.edit().remove(key).apply();
    }
}
