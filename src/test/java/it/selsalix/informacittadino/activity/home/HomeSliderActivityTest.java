package it.selsalix.informacittadino.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeSliderActivityTest {

    private ActivityController<HomeSliderActivity> controller;
    private HomeSliderActivity home;

    private void launch() {
        controller = Robolectric.buildActivity(HomeSliderActivity.class).setup();
        home = controller.get();
        Intent splash = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(splash, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachEntryIsAButtonWithItsIconOpeningItsScreen() throws Exception {
        launch();
        assertEquals("[Notizie news_icon, Allerte alert_icon, Impostazioni settings_icon]", buttons(0).toString());
        assertEquals("[Crediti credits_icon]", buttons(1).toString());

        Intent news = click(0, 0);
        assertEquals("it.selsalix.informacittadino.activity.news.NewsTabActivity", news.getComponent().getClassName());
        assertEquals("dashboard_news", news.getStringExtra("title"));
        assertEquals("alert", new JSONObject(news.getStringExtra("params")).getJSONArray("tabs").getJSONObject(1).getString("type"));
        assertEquals("it.selsalix.informacittadino.activity.alerts.AlertsActivity", click(0, 1).getComponent().getClassName());
        assertEquals("it.selsalix.informacittadino.activity.SettingsActivity", click(0, 2).getComponent().getClassName());
        assertEquals("it.selsalix.informacittadino.activity.CreditsActivity", click(1, 0).getComponent().getClassName());
    }

    @Test
    public void swipeButtonAndUpTurnThePages() {
        launch();
        swipeButton(0).performClick();
        assertPage(1, "Informazioni", true, "sl_home_off", "sl_info_on");

        shadowOf(home).clickMenuItem(android.R.id.home);
        assertPage(0, "Home", false, "sl_home_on", "sl_info_off");
        assertFalse(home.isFinishing());

        home.getViewPager().setCurrentItem(1);
        swipeButton(1).performClick();
        assertEquals(0, home.getViewPager().getCurrentItem());
    }

    @Test
    public void pagesRebuiltAfterALocaleChangeKeepTheirButtons() {
        launch();
        new Settings(home).setString("locale", "en");
        home.onLocaleChanged("en");
        shadowOf(Looper.getMainLooper()).idle();
        home = controller.get();

        assertEquals("[News news_icon, Alerts alert_icon, Settings settings_icon]", buttons(0).toString());
        assertEquals("Information ›", ((Button) swipeButton(0)).getText().toString());
    }

    @Test
    public void swipeButtonVisibilitySetBeforeTheViewIsKept() {
        home = Robolectric.buildActivity(HomeSliderActivity.class).setup().get();
        DashboardMainFragment page = new DashboardMainFragment();
        page.setSwipeButtonVisibility(View.GONE);
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).commitNow();
        assertEquals(View.GONE, page.getView().findViewById(R.id.swipe_button).getVisibility());
    }

    private BaseDashboardFragment page(int position) {
        return (BaseDashboardFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private View swipeButton(int position) {
        return page(position).getView().findViewById(R.id.swipe_button);
    }

    private List<Button> buttonViews(int position) {
        List<Button> found = new ArrayList<>();
        collect((ViewGroup) page(position).getView().findViewById(R.id.dashboard_buttons), found);
        return found;
    }

    private void collect(ViewGroup group, List<Button> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button)
                found.add((Button) child);
            else if (child instanceof ViewGroup)
                collect((ViewGroup) child, found);
        }
    }

    private List<String> buttons(int position) {
        List<String> labels = new ArrayList<>();
        for (Button button : buttonViews(position)) {
            Drawable icon = button.getCompoundDrawables()[1];
            labels.add(button.getText() + " " + home.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId()));
        }
        return labels;
    }

    private Intent click(int position, int index) {
        buttonViews(position).get(index).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertPage(int position, String title, boolean upArrow, String homeImage, String infoImage) {
        assertEquals(position, home.getViewPager().getCurrentItem());
        assertEquals(title, ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(upArrow, (home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(homeImage, image(R.id.pager_home));
        assertEquals(infoImage, image(R.id.pager_info));
    }

    private String image(int id) {
        Drawable drawable = ((ImageView) home.findViewById(id)).getDrawable();
        return home.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
