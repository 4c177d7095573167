/*
 * Checks NewsTabActivity with 40 news items, n10 to n49, plus one alert. The activity is opened
 * with params that list an alert tab and a news tab, and with extras that point at n30. The test
 * checks the tab count and titles, which tab is selected, the list size and the scroll position.
 */
package it.selsalix.informacittadino.activity.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.entity.*;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NewsTabActivityTest {

    @Test
    public void showsOneTabPerParamOpenedOnTheNoticeOfItsType() {
        ArrayList<News> news = new ArrayList<>();
        for (int i = 10; i < 50; i++)
            news.add(new News("n" + i, "news", "N", "n", "2019-05-" + i, 0, false));
        news.add(new News("a1", "alert", "A", "a", "2019-05-01", 2, false));
        new Database(RuntimeEnvironment.getApplication()).saveNews(news);

        NewsTabActivity activity = Robolectric.buildActivity(NewsTabActivity.class, new Intent().putExtra("news_type", "news").putExtra("news_id", "n30")
                .putExtra("params", "{'tabs': [{'title': 'dashboard_tab_alerts', 'type': 'alert'}, {'title': 'dashboard_tab_news', 'type': 'news'}]}")).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Position 1 is selected because news_type is "news", which matches the second tab.
        assertEquals("2 Allerte Notizie 1", tabs.getTabCount() + " " + tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getSelectedTabPosition());
        // The tag follows FragmentPagerAdapter's naming, so this is the news tab's list.
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        assertEquals(40, list.getListAdapter().getCount());
        // The list runs newest date first, so n49 is at 0 and n30 sits at 49 - 30 = 19, scrolled
        // to the top.
        assertEquals(19, list.getListView().getFirstVisiblePosition());
    }
}
