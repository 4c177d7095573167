/*
 * Exercises the home dashboard: its buttons, pager and the notices it opens. launch builds the
 * activity with an optional intent and answers the first activity it started with RESULT_OK. click
 * and tap save the started intent in opened and return its short class name. state summarises the
 * pager page, the action bar title, the up flag and the two indicator drawables. name maps a
 * drawable back to its resource entry name.
 */
package it.selsalix.informacittadino.activity.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.*;
import it.selsalix.informacittadino.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeSliderActivityTest {
    private ActivityController<HomeSliderActivity> controller;
    private HomeSliderActivity home;
    private Intent opened;

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(HomeSliderActivity.class, intent).setup();
        home = controller.get();
        // The first activity the dashboard starts is answered with RESULT_OK. The looper is then
        // idled so work posted in response runs before the assertions.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachEntryIsAButtonWithItsIconOpeningItsScreen() {
        launch(null);
        // The expected string joins the short class name, a space and the title extra.
        assertEquals(".activity.news.NewsTabActivity dashboard_news", click("Notizie", "news_icon") + opened.getStringExtra("title"));
        assertTrue(opened.getStringExtra("params").contains("{\"title\":\"dashboard_tab_alerts\",\"type\":\"alert\"}"));
        // click adds only a trailing space, so no extra is compared here.
        assertEquals(".activity.alerts.AlertsActivity ", click("Allerte", "alert_icon"));
        assertEquals(".activity.SettingsActivity ", click("Impostazioni", "settings_icon"));
        assertEquals(".activity.CreditsActivity ", click("Crediti", "credits_icon"));
    }

    @Test
    public void swipingAndUpTurnThePagesAndAHiddenSwipeButtonStaysHidden() {
        launch(null);
        home.getViewPager().setCurrentItem(1);
        // Page 1 shows the title "Informazioni", an up arrow and swapped indicator drawables.
        assertEquals("1 Informazioni true sl_home_off sl_info_on", state());
        // Up on page 1 returns to page 0 rather than finishing the activity.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals("0 Home false sl_home_on sl_info_off", state());
        assertFalse(home.isFinishing());
        find("Informazioni").performClick();
        assertEquals(1, home.getViewPager().getCurrentItem());
        find("Home").performClick();
        assertEquals(0, home.getViewPager().getCurrentItem());
        // A fragment given GONE before it is attached keeps its swipe button hidden once its view
        // exists.
        DashboardMainFragment page = new DashboardMainFragment();
        page.setSwipeButtonVisibility(View.GONE);
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).commitNow();
        assertEquals(View.GONE, page.getView().findViewById(R.id.swipe_button).getVisibility());
    }

    @Test
    public void aTappedNoticeOpensItsScreenOnce() {
        // The news_type and news_id extras are forwarded to the screen for that type: alert opens
        // AlertsActivity and news opens NewsTabActivity.
        assertEquals(".activity.alerts.AlertsActivity alert a3", tap("alert", "a3"));
        assertEquals(".activity.news.NewsTabActivity news n7", tap("news", "n7"));
        assertTrue(opened.getStringExtra("params").contains("dashboard_tab_alerts"));
    }

    private String tap(String type, String id) {
        launch(new Intent().putExtra("news_type", type).putExtra("news_id", id));
        opened = shadowOf(home).getNextStartedActivity();
        // After a pause and resume no second activity is started, so the notice opens only once.
        controller.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());
        return opened.getComponent().getShortClassName() + " " + opened.getStringExtra("news_type") + " " + opened.getStringExtra("news_id");
    }

    private View find(String text) {
        ArrayList<View> found = new ArrayList<>();
        home.findViewById(R.id.container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // This takes the first match under the container. With no match, get throws and the test
        // fails.
        return found.get(0);
    }

    private String click(String title, String icon) {
        Button button = (Button) find(title);
        // Index 1 of getCompoundDrawables is the top drawable.
        assertEquals(icon, name(button.getCompoundDrawables()[1]));
        button.performClick();
        opened = shadowOf(home).getNextStartedActivity();
        return opened.getComponent().getShortClassName() + " ";
    }

    private String state() {
        ActionBar bar = home.getSupportActionBar();
        return home.getViewPager().getCurrentItem() + " " + bar.getTitle() + " " + ((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0)
                + " " + name(((ImageView) home.findViewById(R.id.pager_home)).getDrawable()) + " " + name(((ImageView) home.findViewById(R.id.pager_info)).getDrawable());
    }

    private String name(Drawable drawable) {
        // The Robolectric shadow records which resource id the drawable was created from.
        return home.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
