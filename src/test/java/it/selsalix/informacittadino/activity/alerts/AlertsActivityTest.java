/*
 * Checks how AlertsActivity moves alerts between its New and Archived tabs. setUp seeds three
 * alerts and one news item, then opens the activity. tab(i) renders a tab into a compact string:
 * the label, the badge text or "-", "on" or "off" by label colour, then the title and body of each
 * row.
 */
package it.selsalix.informacittadino.activity.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.*;
import android.widget.*;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.entity.*;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest {
    private Database db;
    private ActivityController<AlertsActivity> controller;
    private TabLayout tabs;

    @Before
    public void setUp() {
        db = new Database(RuntimeEnvironment.getApplication());
        // C's final flag is true, so it starts in the Archived tab. The news item appears in
        // neither tab. Rows run newest date first, so B (05-14) precedes A (05-13), and C (05-01)
        // comes last.
        db.saveNews(Arrays.asList(new News("3", "alert", "A", "a", "2019-05-13", 2, false),
                new News("4", "alert", "B", "b", "2019-05-14", 1, false),
                new News("5", "alert", "C", "c", "2019-05-01", 1, true),
                new News("1", "news", "N", "n", "2019-05-10", 0, false)));
        controller = Robolectric.buildActivity(AlertsActivity.class).setup();
        tabs = controller.get().findViewById(R.id.tabs);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheNewTabMovesItsAlertsToTheOldTab() {
        // "Nuove 2 on Bb Aa" reads as: label Nuove, badge 2, selected colour, rows B then A.
        assertEquals("Nuove 2 on Bb Aa|Archiviate 1 off Cc", tab(0) + "|" + tab(1));
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tab is left its badge is hidden and it turns unselected. Only this prefix is
        // checked.
        assertTrue(tab(0).startsWith("Nuove - off"));
        assertEquals("Archiviate 3 on Bb Aa Cc", tab(1));
    }

    @Test
    public void onlyTheNewTabArchivesWhenLeftOrPaused() {
        tabs.getTabAt(1).select();
        // D is saved while the Archived tab is selected. Returning to New shows it with no badge.
        db.saveNews(Arrays.asList(new News("6", "alert", "D", "d", "2019-05-15", 1, false)));
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nuove - on Dd", tab(0));
        // Pausing while New is selected archives its alerts, leaving new_alerts empty.
        controller.pause();
        assertEquals(0, db.count("new_alerts"));
    }

    private String tab(int tab) {
        AlertsActivity a = controller.get();
        View custom = tabs.getTabAt(tab).getCustomView();
        // The label is the first child of the custom view. The badge is the second child of the
        // custom view's parent.
        TextView label = (TextView) ((ViewGroup) custom).getChildAt(0), badge = (TextView) ((ViewGroup) custom.getParent()).getChildAt(1);
        int color = label.getCurrentTextColor();
        String text = label.getText() + " " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "-")
                + (color == a.getColor(R.color.tab_selected_text) ? " on" : color == a.getColor(R.color.tab_not_selected_text) ? " off" : " ?");
        // "android:switcher:<container id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages.
        ListView list = ((android.support.v4.app.ListFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab)).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing a null convertView builds each row fresh, including rows that are not on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            text += " " + ((TextView) row.findViewById(android.R.id.text1)).getText() + ((TextView) row.findViewById(android.R.id.text2)).getText();
        }
        return text;
    }
}
