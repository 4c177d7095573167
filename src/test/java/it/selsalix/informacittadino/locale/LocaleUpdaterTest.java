package it.selsalix.informacittadino.locale;

import static org.junit.Assert.assertEquals;

import it.selsalix.informacittadino.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleUpdaterTest
{
    @Test
    public void listenersHearOnlyARealChange()
    {
        LocaleUpdater updater = new LocaleUpdater(new Settings(RuntimeEnvironment.getApplication()));
        final List<String> heard = new ArrayList<>();
        updater.addListener(heard::add);

        updater.updateLocale("it");
        updater.updateLocale("en");
        updater.updateLocale("en");

        assertEquals(1, heard.size());
        assertEquals("en", updater.getCurrentLocaleCode());
    }
}
