package it.selsalix.informacittadino.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.activity.news.NewsTabActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppPublishesTheShortcutsInReverseOrder()
    {
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();

        assertEquals(2, shortcuts.size());
        assertEquals("alerts", shortcuts.get(0).getId());
        ShortcutInfo news = shortcuts.get(1);
        assertEquals(app.getString(R.string.shortcut_news_short), news.getShortLabel().toString());
        assertEquals(app.getString(R.string.shortcut_news_long), news.getLongLabel().toString());
        assertEquals(R.drawable.news_icon, news.getIcon().getResId());
        assertEquals("shortcut_news", news.getIntent().getAction());
        assertEquals("news", news.getIntent().getStringExtra("parameters"));
    }

    @Test
    public void theNewsShortcutOpensTheNewsScreenOnThatTabOnce() throws Exception
    {
        Intent opened = launch("shortcut_news", "news");

        assertEquals(NewsTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("news", opened.getStringExtra("news_type"));
        assertEquals(2, new JSONObject(opened.getStringExtra("params")).getJSONArray("tabs").length());
    }

    @Test
    public void theAlertsShortcutOpensTheAlertsScreen()
    {
        assertEquals(AlertsActivity.class.getName(), launch("shortcut_alerts", "").getComponent().getClassName());
    }

    @Test
    public void anIntentNotFromAShortcutHasNoAction()
    {
        assertNull(new ShortcutActionFactory().build(new Intent(Intent.ACTION_MAIN), "{}"));
    }

    private Intent launch(String action, String parameters)
    {
        Intent intent = new Intent(app, HomeSliderActivity.class).setAction(action).putExtra("parameters", parameters);
        ActivityController<HomeSliderActivity> controller = Robolectric.buildActivity(HomeSliderActivity.class, intent).setup();
        ShadowActivity home = shadowOf(controller.get());
        home.receiveResult(home.getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = home.getNextStartedActivity();

        controller.pause().resume();
        assertNull(home.getNextStartedActivity());
        return opened;
    }
}
