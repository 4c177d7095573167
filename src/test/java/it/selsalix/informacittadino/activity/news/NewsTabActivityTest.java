package it.selsalix.informacittadino.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.entity.News;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTabActivityTest {

    @Test
    public void showsOneTabPerParamOpenedOnTheNoticeOfItsType() {
        List<News> news = new ArrayList<>();
        for (int i = 10; i < 50; i++) {
            news.add(new News("n" + i, "news", "Notizia " + i, "Testo " + i, "2019-05-" + i, 0, false));
        }
        news.add(new News("a1", "alert", "Allerta", "Vento", "2019-05-01", 2, false));
        try (Database database = new Database(RuntimeEnvironment.getApplication())) {
            database.saveNews(news);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsTabActivity.class)
                .putExtra("params", "{\"tabs\": [{\"title\": \"dashboard_tab_alerts\", \"type\": \"alert\"},"
                        + " {\"title\": \"dashboard_tab_news\", \"type\": \"news\"}]}")
                .putExtra("news_type", "news")
                .putExtra("news_id", "n30");
        NewsTabActivity activity = Robolectric.buildActivity(NewsTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Allerte", tabs.getTabAt(0).getText().toString());
        assertEquals("Notizie", tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        ListFragment list = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1");
        assertEquals(40, list.getListAdapter().getCount());
        assertEquals(19, list.getListView().getFirstVisiblePosition());
    }
}
