/*
 * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for a
 * position, so a fresh instance each call is fine. Each fragment gets its tab's type under
 * ALERT_TYPE and the opening intent's news_id.
 */
package it.selsalix.informacittadino.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.selsalix.informacittadino.activity.alerts.AlertListFragment;
import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.model.NewsTab;

import java.util.List;

/**
 * One AlertListFragment per tab. getItem builds a new fragment each call, from its arguments only.
 */
public class AlertsPagerAdapter extends FragmentPagerAdapter {

    private final List<NewsTab> tabs;
    private final String newsId;

    public AlertsPagerAdapter(FragmentManager fm, List<NewsTab> tabs, Intent intent) {
        super(fm);
        this.tabs = tabs;
        // Null when the intent has no news_id, so no list scrolls.
        this.newsId = intent.getStringExtra("news_id");
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString(AlertsActivity.ALERT_TYPE, tabs.get(position).getType());
        args.putString("news_id", newsId);
        AlertListFragment fragment = new AlertListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab label shown by TabLayout.
        return tabs.get(position).getTitle();
    }
}
