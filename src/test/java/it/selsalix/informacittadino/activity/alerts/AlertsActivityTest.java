package it.selsalix.informacittadino.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.entity.News;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest {

    private final AlertListFragment data = new AlertListFragment();
    private ActivityController<AlertsActivity> controller;
    private AlertsActivity activity;
    private TabLayout tabs;

    @Before
    public void setUp() {
        ((InformaCittadinoApplication) RuntimeEnvironment.getApplication()).inject(data);
        data.database.saveNews(Arrays.asList(
                new News("3", "alert", "Allerta meteo", "Vento forte", "2019-05-13", 2, false),
                new News("4", "alert", "Acqua sospesa", "Via Lamarmora", "2019-05-14", 1, false),
                new News("5", "alert", "Strada chiusa", "Via Roma", "2019-05-01", 1, true),
                new News("1", "news", "Mercato", "In piazza", "2019-05-10", 0, false)));
        controller = Robolectric.buildActivity(AlertsActivity.class).setup();
        activity = controller.get();
        tabs = (TabLayout) activity.findViewById(R.id.tabs);
        idle();
    }

    @Test
    public void leavingNewTabMovesItsAlertsToOldTab() {
        assertEquals("Nuove", label(0).getText().toString());
        assertEquals(activity.getColor(R.color.tab_selected_text), label(0).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.tab_not_selected_text), label(1).getCurrentTextColor());
        assertEquals("2", badge(0).getText().toString());
        assertEquals("1", badge(1).getText().toString());
        assertEquals("Acqua sospesa|Via Lamarmora,Allerta meteo|Vento forte", rows(0));
        assertEquals("Strada chiusa|Via Roma", rows(1));

        tabs.getTabAt(1).select();
        idle();

        assertEquals(View.GONE, badge(0).getVisibility());
        assertEquals("3", badge(1).getText().toString());
        assertEquals(activity.getColor(R.color.tab_selected_text), label(1).getCurrentTextColor());
        assertEquals("Acqua sospesa|Via Lamarmora,Allerta meteo|Vento forte,Strada chiusa|Via Roma", rows(1));
    }

    @Test
    public void onlyTheNewTabArchivesWhenLeftOrPaused() {
        tabs.getTabAt(1).select();
        data.database.saveNews(Arrays.asList(new News("6", "alert", "Nebbia", "Visibilita ridotta", "2019-05-15", 1, false)));
        tabs.getTabAt(0).select();
        idle();
        assertEquals("Nebbia|Visibilita ridotta", rows(0));

        controller.pause();
        assertEquals(0, data.database.count("new_alerts"));
        assertEquals(View.GONE, badge(0).getVisibility());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView label(int tab) {
        return (TextView) ((ViewGroup) tabs.getTabAt(tab).getCustomView()).getChildAt(0);
    }

    private TextView badge(int tab) {
        return (TextView) ((ViewGroup) tabs.getTabAt(tab).getCustomView().getParent()).getChildAt(1);
    }

    private String rows(int tab) {
        AlertListFragment fragment = (AlertListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + tab);
        ListAdapter adapter = fragment.getListAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, fragment.getListView());
            text.append(i > 0 ? "," : "")
                    .append(((TextView) row.findViewById(android.R.id.text1)).getText()).append('|')
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return text.toString();
    }
}
