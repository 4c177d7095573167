/*
 * Checks the alerts badge on the dashboard and BadgeLoader's per-type refresh. setUp seeds two new
 * alerts and one news item. badge pauses and resumes the home screen, idles the looper and finds
 * the first BadgeView depth-first. It returns the badge text, or null when the badge is not shown.
 */
package it.selsalix.informacittadino.badge;

import static org.junit.Assert.*;

import android.view.*;

import com.readystatesoftware.viewbadger.BadgeView;

import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.entity.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
	private final Database database = new Database(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		database.saveNews(Arrays.asList(new News("1", "alert", "t", "x", "d", 2, false),
				new News("2", "alert", "t", "x", "d", 2, false), new News("3", "news", "t", "x", "d", 0, false)));
	}

	@Test
	public void theAlertsButtonShowsTheNewAlertsAndHidesAtZero() {
		ActivityController<HomeSliderActivity> home = Robolectric.buildActivity(HomeSliderActivity.class).setup();
		assertEquals("2", badge(home));
		database.archiveNewAlerts();
		assertNull(badge(home));
	}

	@Test
	public void refreshingANewsTypeTouchesOnlyItsLists() {
		// The loader is built with a null first argument. Each listener records its list name
		// followed by the count it receives.
		BadgeLoader loader = new BadgeLoader(null, database);
		List<String> updates = new ArrayList<>();
		for (String list : new String[]{"new_alerts", "old_alerts", "news"})
			loader.addListener(list, new BadgeUpdaterListener(null) { public void update(int count) { updates.add(list + count); } });
		// Clearing drops any updates made while listeners were added, so only the two refresh
		// calls are recorded.
		updates.clear();
		loader.refresh("alert");
		loader.refresh("news");
		// Refreshing "alert" reports new_alerts 2 and old_alerts 0. Refreshing "news" reports only
		// news 1.
		assertEquals("[new_alerts2, old_alerts0, news1]", updates.toString());
	}

	private static String badge(ActivityController<HomeSliderActivity> home) {
		home.pause().resume();
		ShadowLooper.idleMainLooper();
		BadgeView badge = find(home.get().getWindow().getDecorView());
		return badge.isShown() ? badge.getText().toString() : null;
	}

	private static BadgeView find(View view) {
		BadgeView badge = view instanceof BadgeView ? (BadgeView) view : null;
		// The search is depth-first and stops at the first BadgeView found.
		for (int i = 0; badge == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			badge = find(((ViewGroup) view).getChildAt(i));
		return badge;
	}
}
