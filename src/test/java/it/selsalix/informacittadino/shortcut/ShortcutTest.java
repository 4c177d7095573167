/*
 * Reads the app's dynamic shortcuts and checks that the second is the news shortcut with its label
 * and icon, and that each shortcut's intent, given to HomeSliderActivity, leads to the screen it
 * names. open starts HomeSliderActivity with the shortcut's intent and answers its first started
 * activity with RESULT_OK. It takes the next started activity as the target and checks that a
 * pause and resume start nothing more.
 */
package it.selsalix.informacittadino.shortcut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.activity.news.NewsTabActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	@Test
	public void theAppPublishesShortcutsThatOpenTheirScreensOnce() {
		Application app = RuntimeEnvironment.getApplication();
		List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
		ShortcutInfo news = shortcuts.get(1);
		assertEquals(app.getString(R.string.shortcut_news_short), news.getShortLabel().toString());
		assertEquals(R.drawable.news_icon, news.getIcon().getResId());

		Intent opened = open(news);
		assertEquals(NewsTabActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("news", opened.getStringExtra("news_type"));
		assertNotNull(opened.getStringExtra("params"));
		assertEquals(AlertsActivity.class.getName(), open(shortcuts.get(0)).getComponent().getClassName());
	}

	private static Intent open(ShortcutInfo shortcut) {
		ActivityController<HomeSliderActivity> home = Robolectric.buildActivity(HomeSliderActivity.class, shortcut.getIntent()).setup();
		// The activity started first is answered with RESULT_OK, and the shortcut's target is
		// expected to be started after that.
		shadowOf(home.get()).receiveResult(shadowOf(home.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		Intent opened = shadowOf(home.get()).getNextStartedActivity();
		// A pause and resume must not start the target a second time.
		assertNull(shadowOf(home.pause().resume().get()).getNextStartedActivity());
		return opened;
	}
}
