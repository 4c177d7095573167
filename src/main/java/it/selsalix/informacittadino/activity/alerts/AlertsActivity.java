/*
 * Shows alerts in two tabs, new alerts at position 0 and old alerts at position 1, in a ViewPager
 * whose AlertsPagerAdapter is built from the launching intent. Each tab gets a custom view with a
 * badge, which the inherited badgeLoader updates under the keys "new_alerts" and "old_alerts".
 * Selecting or leaving a tab recolors the first child of that tab's custom view. Leaving a tab, or
 * pausing the activity, injects that tab's fragment and marks its alerts as archived.
 */
package it.selsalix.informacittadino.activity.alerts;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.ToolbarActivity;
import it.selsalix.informacittadino.adapter.AlertsPagerAdapter;
import it.selsalix.informacittadino.badge.BadgeUpdaterListener;
import it.selsalix.informacittadino.model.NewsTab;

import java.util.ArrayList;
import java.util.List;

public class AlertsActivity extends ToolbarActivity implements TabLayout.OnTabSelectedListener {

    private AlertsPagerAdapter adapter;
    private TabLayout tabLayout;

    public static final String ALERT_TYPE = "alert_type";

    @Override
    protected int getLayoutId() {
        return isPortrait()? R.layout.activity_alerts_drawer : R.layout.activity_alerts_drawer_landscape;
    }

    @Override
    protected int getTitleId() {
        return R.string.alert_title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only the badge counts of type "alert" each time the screen comes to the front.
        badgeLoader.refresh("alert");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause, the list in the tab still showing is archived, the same step onTabUnselected
        // takes for a tab the user leaves.
        AlertListFragment alertList = (AlertListFragment) adapter.getItem(tabLayout.getSelectedTabPosition());
        if (alertList != null) {
            ((InformaCittadinoApplication)getApplication()).inject(alertList);
            alertList.setAlertsAsArchived();
        }
    }

    @Override
    protected void setupView(Bundle savedInstanstate) {
        super.setupView(savedInstanstate);

        tabLayout = findViewById(R.id.tabs);
        List<NewsTab> tabs = new ArrayList<>();
        // The order of this list fixes the tab positions that the setBadge calls below rely on:
        // new_alerts is tab 0 and old_alerts is tab 1.
        tabs.add(new NewsTab(getString(R.string.new_alerts_title), "new_alerts"));
        tabs.add(new NewsTab(getString(R.string.old_alerts_title), "old_alerts"));

        ViewPager viewPager = findViewById(R.id.container);
        adapter = new AlertsPagerAdapter(
                getSupportFragmentManager(),
                tabs,
                getIntent()
        );
        viewPager.setAdapter(adapter);


        // setupWithViewPager creates the tabs from the adapter, so the getTabAt calls in setBadge
        // must run after it.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        setBadge("new_alerts", 0);
        setBadge("old_alerts", 1);

        // setBadge must have installed the custom views first, because their first child is read
        // here as a TextView. The tab selected when the tabs are built is colored here directly.
        setSelectedColor((TextView) ((ViewGroup) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getChildAt(0));
    }

    private void setSelectedColor(TextView view){
        int selectedColor;
        // Context.getColor exists from API 23 (M); older versions fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            selectedColor = getColor(R.color.tab_selected_text);
        else
            selectedColor = getResources().getColor(R.color.tab_selected_text);
        view.setTextColor(selectedColor);
    }

    private void setNotSelectedColor(TextView view){
        int notSelectedColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            notSelectedColor = getColor(R.color.tab_not_selected_text);
        else
            notSelectedColor = getResources().getColor(R.color.tab_not_selected_text);
        view.setTextColor(notSelectedColor);
    }

    /**
     * Replaces the tab's view with a layout chosen by orientation and wraps it in a badge. It then
     * registers a listener so that counts reported for the given type update that badge.
     */
    private void setBadge(String type, int tabPosition) {
        int layout = isPortrait()? R.layout.view_tab_custom_view : R.layout.view_tab_custom_view_landscape;
        tabLayout.getTabAt(tabPosition).setCustomView(layout);

        final BadgeView badge = new BadgeView(this, tabLayout.getTabAt(tabPosition).getCustomView());
        badge.setBadgeMargin(10, 10);
        badgeLoader.addListener(type, new BadgeUpdaterListener(badge));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setSelectedColor((TextView) ((ViewGroup) tab.getCustomView()).getChildAt(0));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setNotSelectedColor((TextView) ((ViewGroup) tab.getCustomView()).getChildAt(0));
        // Leaving a tab archives the alerts of the list it was showing.
        AlertListFragment alertList = (AlertListFragment) adapter.getItem(tab.getPosition());
        ((InformaCittadinoApplication)getApplication()).inject(alertList);
        alertList.setAlertsAsArchived();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
