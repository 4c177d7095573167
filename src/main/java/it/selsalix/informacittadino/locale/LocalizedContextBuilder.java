/*
 * Returns a Context whose resources use the locale code stored by LocaleUpdater, or "it" when none
 * is stored. The configuration is copied first, so the original context's resources stay
 * unchanged.
 */
package it.selsalix.informacittadino.locale;

import android.content.Context;
import android.content.res.Configuration;

import it.selsalix.informacittadino.settings.Settings;

import java.util.Locale;

public class LocalizedContextBuilder
{
    public static Context build(Context context)
    {
        Locale locale = new Locale(new LocaleUpdater(new Settings(context)).getCurrentLocaleCode());
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
