package it.selsalix.informacittadino.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.readystatesoftware.viewbadger.BadgeView;

import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.settings.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest
{
    private final Context app = RuntimeEnvironment.getApplication();
    private final Database database = new Database(app);

    @Test
    public void theAlertsButtonShowsTheNewAlertsAndHidesAtZero()
    {
        database.saveNews(Arrays.asList(alert("1"), alert("2"), new News("3", "news", "t", "x", "2019-05-10", 0, false)));
        ActivityController<HomeSliderActivity> controller = Robolectric.buildActivity(HomeSliderActivity.class).setup();
        HomeSliderActivity home = controller.get();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertBadge(home, "2");

        database.archiveNewAlerts();
        controller.pause().resume();
        assertBadge(home, null);

        database.saveNews(Arrays.asList(alert("4")));
        controller.pause().resume();
        assertBadge(home, "1");
    }

    @Test
    public void refreshingANewsTypeTouchesOnlyItsLists()
    {
        database.saveNews(Arrays.asList(alert("1"), new News("2", "news", "t", "x", "2019-05-10", 0, false)));
        BadgeLoader loader = new BadgeLoader(new Settings(app), database);
        final Map<String, Integer> counts = new HashMap<>();
        for (final String listType : new String[]{"new_alerts", "old_alerts", "news"})
            loader.addListener(listType, new BadgeUpdaterListener(null)
            {
                @Override
                public void update(int count)
                {
                    counts.put(listType, count);
                }
            });
        counts.clear();

        loader.refresh("alert");
        assertEquals("{new_alerts=1, old_alerts=0}", new TreeMap<>(counts).toString());

        counts.clear();
        loader.refresh("news");
        assertEquals("{news=1}", counts.toString());
    }

    private static void assertBadge(Activity activity, String text)
    {
        shadowOf(Looper.getMainLooper()).idle();
        BadgeView badge = findBadge(activity.getWindow().getDecorView());
        assertEquals(text == null ? View.GONE : View.VISIBLE, badge.getVisibility());
        if (text != null)
            assertEquals(text, badge.getText().toString());
    }

    private static News alert(String id)
    {
        return new News(id, "alert", "t", "x", "2019-05-13", 2, false);
    }

    private static BadgeView findBadge(View view)
    {
        if (view instanceof BadgeView)
            return (BadgeView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                BadgeView badge = findBadge(((ViewGroup) view).getChildAt(i));
                if (badge != null)
                    return badge;
            }
        return null;
    }
}
