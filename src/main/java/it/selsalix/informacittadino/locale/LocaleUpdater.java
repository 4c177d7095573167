package it.selsalix.informacittadino.locale;

import it.selsalix.informacittadino.settings.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Keeps the locale code chosen by the user under the "locale" setting.
 */
public class LocaleUpdater
{
    private final Settings settings;
    private final List<OnLocaleListener> listeners = new ArrayList<>();

    public LocaleUpdater(Settings settings)
    {
        this.settings = settings;
    }

    public void addListener(OnLocaleListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(OnLocaleListener listener)
    {
        listeners.remove(listener);
    }

    public String getCurrentLocaleCode()
    {
        return settings.getString("locale", "it");
    }

    public void updateLocale(String code)
    {
        if(code.equals(getCurrentLocaleCode()))
            return;

        settings.setString("locale", code);
        // A copy, since listeners that recreate themselves remove themselves meanwhile.
        for(OnLocaleListener listener : new ArrayList<>(listeners))
            listener.onLocaleChanged(code);
    }

    /**
     * Supported locale codes sorted, each with its name in its own language.
     */
    public Map<String, String> getAvailableLocales()
    {
        Map<String, String> locales = new LinkedHashMap<>();
        for(String code : new TreeSet<>(settings.getStringSet("supported_locales", Collections.<String>emptySet()))) {
            Locale locale = new Locale(code);
            String name = locale.getDisplayName(locale);
            locales.put(code, name.substring(0, 1).toUpperCase(locale) + name.substring(1));
        }
        return locales;
    }
}
