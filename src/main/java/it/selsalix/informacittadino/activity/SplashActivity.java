/*
 * Startup screen that shows the version, waits briefly, then loads settings and news before
 * closing with a result. After the delay it starts push registration when Play services are
 * available and fetches the local app settings. onFetchedAppSettings logs them, sets the title,
 * forces Italian when at most one locale is supported and fetches all news. A successful news
 * fetch finishes the screen with RESULT_OK and schedules a recurring background news job, and any
 * error also ends in showDashboard.
 */
package it.selsalix.informacittadino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.selsalix.informacittadino.BuildConfig;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.gateway.NewsGateway;
import it.selsalix.informacittadino.gateway.OnAppSettingsListener;
import it.selsalix.informacittadino.gateway.OnFetchedNewsListener;
import it.selsalix.informacittadino.gateway.SettingsGateway;
import it.selsalix.informacittadino.notification.NotificationChannelBuilder;
import it.selsalix.informacittadino.notification.RegistrationIntentService;
import it.selsalix.informacittadino.service.FetchNewsJobService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class SplashActivity
        extends BaseActivity
        implements OnFetchedNewsListener,
                   OnAppSettingsListener
{
    /**
     * Delay in milliseconds before the startup work begins.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1500;
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String TAG = SplashActivity.class.toString();

    /**
     * Lets the anonymous Runnable below pass the activity as listener, since this inside it refers
     * to the Runnable.
     */
    private final SplashActivity self = this;

    @Inject
    NewsGateway newsGateway;
    @Inject
    SettingsGateway settingsGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The notification channel is created before anything can post a notification.
        NotificationChannelBuilder.buildDefaultChannel(this);
        setContentView(R.layout.activity_splash);
        ((TextView)findViewById(R.id.version)).setText(BuildConfig.VERSION_NAME);

        // The work waits 1500 ms so the splash stays visible. Settings are fetched even when Play
        // services are missing, so startup carries on without push registration.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if(isPlayServiceEnabled())
                {
                    Intent intent = new Intent(SplashActivity.this, RegistrationIntentService.class);
                    startService(intent);
                }

                settingsGateway.fetchLocalAppSettings(self);
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {}

    private void sendDummyNotification(String newsType, String newsId)
    {
        Log.d(TAG, "Sending push: " + newsType + " " + newsId);
        final Intent intent = new Intent(this, HomeSliderActivity.class);
        intent.putExtra("news_type", newsType);
        intent.putExtra("news_id", newsId);
    }

    @Override
    public void onFetchedNewsSuccess(List<News> fetchedNews) {
        Log.d(TAG, "Fetched " + fetchedNews.size() + " news");
        showDashboard();
        // The background job is scheduled only after a successful news fetch.
        startFetchNewsJob();
    }

    @Override
    public void onFetchedAppSettings() {
        for(Map.Entry<String,?> entry : settings.getAll().entrySet()) {
            Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
        }
        ((TextView)findViewById(R.id.customer_name)).setText(settings.getString("splashTitle", ""));

        checkLocales();

        newsGateway.fetchAllNews(this);
    }

    private void checkLocales() {
        // A missing or single-entry supported_locales set forces the it locale, so only setups
        // with several locales keep another language.
        Set<String> locales = settings.getStringSet("supported_locales", null);
        if((locales == null) || (locales.size() == 1)) {
            localeUpdater.updateLocale("it");
        }
    }

    @Override
    public void onError(int whatError) {
        Log.d(TAG, "Error: " + whatError);
        switch (whatError)
        {
            // Code 2 shows a parse error toast and finishes with RESULT_CANCELED. Every code, 2
            // included, then reaches showDashboard, which sets RESULT_OK and calls finish again.
            case 2:
                Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_SHORT).show();
                showError();
                break;
            default:
                break;
        }

        //Show the dashboard anyway.
        showDashboard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while loading, so the user cannot leave before a result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    private void showError()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean isPlayServiceEnabled() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A resolvable problem shows the Play services dialog; an unresolvable one finishes the
        // screen with RESULT_CANCELED. In both cases push registration is skipped.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                showError();
            }
            return false;
        }
        return true;
    }

    private void showDashboard()
    {
        setResult(RESULT_OK);
        finish();
    }

    private void startFetchNewsJob()
    {
        // Because the tag is fetch-news with replace-current set, each successful launch replaces
        // the existing job instead of adding another. It recurs in a 300 to 600 second window, and
        // Lifetime.FOREVER keeps it across reboots.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        Job job = dispatcher.newJobBuilder()
                .setService(FetchNewsJobService.class)
                .setTag("fetch-news")
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(300, 600))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .build();

        // mustSchedule throws an exception when the job cannot be scheduled, rather than returning
        // a status code.
        dispatcher.mustSchedule(job);
    }
}
