/*
 * setupView parses the tabs from the params extra into NewsTab items. It hands them, with the
 * intent, to AlertsPagerAdapter, which builds one AlertListFragment per tab. TabLayout then
 * mirrors the pager.
 */
package it.selsalix.informacittadino.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.ToolbarActivity;
import it.selsalix.informacittadino.adapter.AlertsPagerAdapter;
import it.selsalix.informacittadino.model.NewsTab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News screen: one tab per entry of the "tabs" array in the params extra, opened on the tab of
 * the news_type extra.
 */
public class NewsTabActivity extends ToolbarActivity {

    private static final String TAG = NewsTabActivity.class.toString();

    @Override
    protected int getLayoutId() {
        // The layout follows the orientation. Both layouts need the toolbar, container and tabs
        // ids used below.
        return isPortrait()? R.layout.activity_alerts_drawer : R.layout.activity_alerts_drawer_landscape;
    }

    @Override
    protected int getTitleId() {
        return R.string.news_title;
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        super.setupView(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            // Replaces the title set by super.setupView.
            setTitle(getStringResource(intent.getStringExtra("title")));
        }

        List<NewsTab> tabs = new ArrayList<>();
        // Tab 0 opens when news_type is absent or matches no tab; if two tabs share the type, the
        // later one wins.
        int selected = 0;
        String params = intent.getStringExtra("params");
        try {
            // No params means no tabs. Params without a "tabs" array throw and end in the catch
            // with no tabs.
            JSONArray entries = params == null ? new JSONArray() : new JSONObject(params).getJSONArray("tabs");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String type = entry.getString("type");
                tabs.add(new NewsTab(getStringResource(entry.getString("title")), type));
                if (type.equals(intent.getStringExtra("news_type"))) {
                    selected = i;
                }
            }
        } catch (JSONException e) {
            // Tabs parsed before a bad entry are kept and later ones are dropped. For example, if
            // entry 2 lacks "type", tabs 0 and 1 are shown.
            Log.e(TAG, "Bad news params", e);
        }

        ViewPager viewPager = findViewById(R.id.container);
        // The intent goes to the adapter so each tab can scroll to the news_id extra.
        viewPager.setAdapter(new AlertsPagerAdapter(getSupportFragmentManager(), tabs, intent));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Set after setupWithViewPager, so the tab strip highlights the chosen tab.
        viewPager.setCurrentItem(selected);
    }
}
