/*
 * Runs the home dashboard. The first resume opens SplashActivity for a result; when the splash
 * returns, the views are built and the remote app settings are fetched asynchronously, and the
 * views are rebuilt once the fetch succeeds. In portrait, a ViewPager pages through dashboard
 * fragments built from the "dashboard" and "info" arrays in assets/config.json; in landscape, only
 * the customer name is set. Every view build then handles push-notification extras and shortcut
 * actions from the current intent, clearing them so each runs once. The selected page and the
 * splash flag survive recreation through the saved state.
 */
package it.selsalix.informacittadino.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.SplashActivity;
import it.selsalix.informacittadino.activity.ToolbarActivity;
import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.activity.news.NewsTabActivity;
import it.selsalix.informacittadino.adapter.SectionsPagerAdapter;
import it.selsalix.informacittadino.config.JsonReader;
import it.selsalix.informacittadino.gateway.OnAppSettingsListener;
import it.selsalix.informacittadino.gateway.SettingsGateway;
import it.selsalix.informacittadino.shortcut.ShortcutAction;
import it.selsalix.informacittadino.shortcut.ShortcutActionFactory;
import it.selsalix.informacittadino.task.LoadRemoteAppInfoAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSliderActivity extends ToolbarActivity {

    private static final String TAG = HomeSliderActivity.class.toString();
    private static final String SELECTED_TAB = "selected_tab";
    private static final String SHOW_SPLASH = "show_splash";
    /**
     * Request code used when starting SplashActivity, so its result comes back in
     * onActivityResult.
     */
    private static final int CONFIGURATION_LOADED = 0;

    private ViewPager viewPager;
    private List<BaseDashboardFragment> fragments;
    private ImageView imgPagerHome = null;
    private ImageView imgPagerInfo = null;
    /**
     * Stays true until the splash has been opened once; it is saved in the state so recreating the
     * activity does not open the splash again.
     */
    private boolean showSplash = true;
    private int selectedTab = 0;

    /**
     * The anonymous settings listener uses this reference as the Context for its Toast.
     */
    private final Activity self = this;
    private LoadRemoteAppInfoAsyncTask appInfoTask;
    @Inject ShortcutActionFactory shortcutActionFactory;
    @Inject SettingsGateway settingsGateway;

    /**
     * Cached when the content is inflated; setupViews uses it to pick the portrait or landscape
     * path.
     */
    private boolean isPortrait = true;

    @Override
    public void setContentView(int id) {
        // The id argument is not used: the base drawer layout from getLayoutId is set, and the
        // content for the current orientation is inflated into its main_content group.
        super.setContentView(getLayoutId());
        ViewGroup layout = findViewById(R.id.main_content);

        isPortrait = isPortrait();
        int layout_id = isPortrait ? R.layout.activity_homeslider : R.layout.activity_homeslider_landscape;

        getLayoutInflater().inflate(layout_id, layout);
    }

    @Override
    public void onLocaleChanged(String locale) {
        // Dropping the cached list makes the next setupViewPager build fresh dashboard fragments
        // instead of reusing the old ones.
        fragments = null;
        super.onLocaleChanged(locale);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        super.setupView(savedInstanceState);

        // When on page Home hide the back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Nullable
    private JSONObject getButtonConfig() throws IOException {

        AssetManager manager = this.getAssets();
        // Reads config.json from the app assets; an IOException from opening it goes to the
        // caller.
        InputStream configuration = manager.open("config.json");
        JsonReader jsonReader = new JsonReader();
        return jsonReader.parse(configuration);
    }

    @Override
    protected boolean canBeFinished() {
        return false;
    }

    public ViewPager getViewPager(){
        return viewPager;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and requestCode are only logged; the views are built and the remote settings
        // loaded whatever the splash returned.
        Log.d(TAG, "Splash closed with: " + resultCode);
        setupViews();
        loadRemoteAppInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, setupViews is deferred until the splash returns through
        // onActivityResult; later resumes build the views directly.
        if (showSplash) {
            openSplash();
            showSplash = false;
        } else {
            setupViews();
        }

        badgeLoader.refresh();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) asks the remote-settings task to stop, interrupting its thread if it is
        // running, when the activity is destroyed.
        if (appInfoTask != null) {
            appInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    private void setupViews() {
        if (isPortrait) {
            setupPortraitViews();
        } else {
            setupLandscapeViews();
        }

        // Run after every view build; both handlers clear what triggered them, so a notification
        // or shortcut is acted on only once per intent.
        handlePushNotification();
        handleShortcut();
    }

    private void setupLandscapeViews() {
        TextView subTitle = findViewById(R.id.customer_name);
        subTitle.setText(getSettingsString("name"));
    }

    private void setupPortraitViews() {
        viewPager = findViewById(R.id.container);
        imgPagerHome = findViewById(R.id.pager_home);
        imgPagerInfo = findViewById(R.id.pager_info);
        // The info indicator starts hidden and is shown only when an info page exists.
        imgPagerInfo.setVisibility(View.GONE);

        TextView subTitle = findViewById(R.id.customer_slide_name);
        subTitle.setText(getSettingsString("name"));

        setupViewPager();
    }

    private void setupViewPager() {
        JSONObject buttonsConfig = null;

        try {
            buttonsConfig = getButtonConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If config.json cannot be read or parses to null, the pager is left without an adapter.
        if (buttonsConfig == null){
            return;
        }

        // Starts as an empty array, so a missing "dashboard" key yields an empty main dashboard
        // instead of a failure.
        JSONArray mainButtons = new JSONArray();
        try {
            mainButtons = buttonsConfig.getJSONArray("dashboard");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fragment list is reused across calls and rebuilt only when it is null, as at first
        // build or after a locale change, or when it is empty.
        if (fragments == null || fragments.isEmpty()) {
            fragments = new ArrayList<>();
            DashboardMainFragment fragment = new DashboardMainFragment();
            fragment.setButtonConfig(mainButtons);
            fragments.add(fragment);

            JSONArray infoButtons = new JSONArray();
            try {
                infoButtons = buttonsConfig.getJSONArray("info");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The info page is added only when "info" has entries. For example, "info": [] gives a
            // single fragment, so the else branch below hides its swipe button and the page
            // indicator.
            if (infoButtons.length() > 0) {
                DashboardInfoFragment infoDashboard = new DashboardInfoFragment();
                infoDashboard.setButtonConfig(infoButtons);
                fragments.add(infoDashboard);
            }
        }

        if (fragments.size() > 1) {
            imgPagerInfo.setVisibility(View.VISIBLE);
        } else {
            fragments.get(0).setSwipeButtonVisibility(View.GONE);
            View view = findViewById(R.id.page_indicator);
            view.setVisibility(View.GONE);
        }

        SectionsPagerAdapter sectionsPagerAdapter =
                new SectionsPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(sectionsPagerAdapter);
        // Returns to the page recorded in selectedTab, which may come from the saved state.
        viewPager.setCurrentItem(selectedTab);
        // setupViewPager runs on each resume and after remote settings arrive, so old listeners
        // are removed first to keep them from piling up.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page for onSaveInstanceState. Any page other than 0 shows the up
                // button, which onOptionsItemSelected uses to return to page 0.
                selectedTab = position;
                BaseDashboardFragment fr = fragments.get(position);
                setTitle(fr.getTitleId());
                getSupportActionBar().setDisplayHomeAsUpEnabled(position != 0);

                // Page 0 lights the home icon, and any other page lights the info icon.
                if (position == 0) {
                    imgPagerHome.setImageDrawable(ContextCompat.getDrawable(HomeSliderActivity.this, R.drawable.sl_home_on));
                    imgPagerInfo.setImageDrawable( ContextCompat.getDrawable(HomeSliderActivity.this, R.drawable.sl_info_off));
                } else {
                    imgPagerHome.setImageDrawable(ContextCompat.getDrawable(HomeSliderActivity.this, R.drawable.sl_home_off) );
                    imgPagerInfo.setImageDrawable(ContextCompat.getDrawable(HomeSliderActivity.this, R.drawable.sl_info_on) );
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_drawer;
    }

    @Override
    protected int getTitleId() {
        return R.string.dashboard_title;
    }


    /**
     * Keeps the selected tab and whether the splash was already shown.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAB, selectedTab);
        outState.putBoolean(SHOW_SPLASH, showSplash);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy

        selectedTab = savedInstanceState.getInt(SELECTED_TAB, 0);
        showSplash = savedInstanceState.getBoolean(SHOW_SPLASH, true);
    }


    private void handlePushNotification() {
        Intent intent = getIntent();
        // The presence of news_id marks a notification launch; type and id are passed to
        // openNewsList.
        if (intent.hasExtra("news_id")) {
            String newsType = intent.getStringExtra("news_type");
            String newsId = intent.getStringExtra("news_id");
            Log.d(TAG, "handle push: " + newsType + " " + newsId);
            openNewsList(newsType, newsId);

            // Clear extra which contain news data.
            intent.removeExtra("news_type");
            intent.removeExtra("news_id");
            // In order to avoid to reopen this notification during the activity lifecycle.
        }
    }

    private void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivityForResult(intent, CONFIGURATION_LOADED);
    }

    private void handleShortcut() {
        Intent intent = getIntent();
        // Combines the intent with the news params from config.json; the factory returns null when
        // the intent holds no shortcut to run.
        ShortcutAction shortcutAction = shortcutActionFactory.build(intent, getNewsConfig());
        if (shortcutAction != null) {
            shortcutAction.execute(this);
        }
        // In order to avoid to reopen the shortcut during the activity lifecycle.
        intent.setAction(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Only logs here; setIntent makes the new intent the one that handlePushNotification and
        // handleShortcut read on the next setupViews, called from onResume.
        if (intent.hasExtra("news_id")) {
            String newsType = intent.getStringExtra("news_type");
            String newsId = intent.getStringExtra("news_id");
            Log.d(TAG, "handle push: " + newsType + " " + newsId);
        }
        setIntent(intent);
    }

    private void openNewsList(String newsType, String newsId) {
        Intent intent;
        // An "alert" type goes to AlertsActivity with a title key. Any other type goes to
        // NewsTabActivity together with the news params taken from config.json.
        if (newsType.equals("alert")) {
            intent = new Intent(this, AlertsActivity.class);
            intent.putExtra("title", "alert_title");
            intent.putExtra("news_type", "alert");
            intent.putExtra("news_id", newsId);
        } else {
            intent = new Intent(this, NewsTabActivity.class);
            intent.putExtra("news_type", newsType);
            intent.putExtra("news_id", newsId);
            intent.putExtra("params", getNewsConfig());
        }
        startActivity(intent);
    }

    /**
     * Get News configuration in order to show the news from shortcuts.
     */
    @Nullable
    private String getNewsConfig(){
        // Returns the params of the first dashboard entry whose class is "news.NewsTabActivity",
        // serialized as a string. For example, with
        // [{"class":"x"},{"class":"news.NewsTabActivity","params":{...}}] it returns the second
        // entry's params. It returns null when no entry matches or when a JSONException or
        // IOException occurs.
        try {
            JSONObject buttonsConfig = getButtonConfig();
            JSONArray mainButtons = buttonsConfig.getJSONArray("dashboard");
            for (int i = 0; i < mainButtons.length(); i++) {
                JSONObject config = mainButtons.getJSONObject(i);
                if (config.has("class") && config.getString("class").equals("news.NewsTabActivity")) {
                    return config.get("params").toString();
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up or home scrolls the pager back to the main dashboard; the event is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            viewPager.setCurrentItem(0, true);
        }

        return super.onOptionsItemSelected(item);
    }


    private void loadRemoteAppInfo() {
        // The task reads the remote settings through the injected gateway. On success the views
        // are rebuilt, so values such as the customer name from getSettingsString are refreshed.
        appInfoTask = new LoadRemoteAppInfoAsyncTask(settingsGateway, new OnAppSettingsListener() {
            @Override
            public void onFetchedAppSettings() {
                setupViews();
            }

            @Override
            public void onError(int errorType) {
                // 2 signals a parse error of the remote settings
                if (errorType == 2) {
                    Toast.makeText(self, R.string.parse_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The settings URL comes from a string resource.
        appInfoTask.execute(getString(R.string.settings_url));
    }
}
