/*
 * Settings screen for switching language, toggling notifications, logging in, registering, logging
 * out and opening the profile, web SMS, privacy and credits pages. setupView wires the profile
 * buttons, the locale spinner and the notification switch, and onResume refreshes button
 * visibility and the switch from stored settings. A locale change reaches onLocaleChanged here,
 * which shows a blocking dialog, fetches all news again and recreates the screen whether the fetch
 * succeeds or fails. Clicks arrive in onClick, which dispatches on the view id and then passes the
 * click to the parent class.
 */
package it.selsalix.informacittadino.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.webview.WebViewActivity;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.gateway.NewsGateway;
import it.selsalix.informacittadino.gateway.OnFetchedNewsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SettingsActivity
        extends ToolbarActivity
        implements AdapterView.OnItemSelectedListener,
                   OnFetchedNewsListener
{
    private static final String TAG = SettingsActivity.class.toString();

    /**
     * Views looked up in setupProfileArea and shown or hidden by updatedButtonsVisibility.
     */
    private TextView usernameTextView;
    private View anonymousButtonContainer;
    private View loggedButtonsContainer;
    private Button profileBtn;
    private Switch notificationSwitch;

    /**
     * Used only to fetch news again after a language change.
     */
    @Inject
    NewsGateway newsGateway;


    @Override
    public void setContentView(int layoutResID) {
        // The layoutResID argument is ignored. The drawer layout from getLayoutId is set instead,
        // and the settings content, picked by orientation, is inflated into its main_content
        // container.
        super.setContentView(getLayoutId());
        ViewGroup container = findViewById(R.id.main_content);
        int container_layout = isPortrait() ? R.layout.activity_settings : R.layout.activity_settings_landscape;
        getLayoutInflater().inflate(container_layout, container);
    }

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {
        super.setupView(savedInstanceState);

        setupProfileArea();
        setupLocalesSpinner();

        findViewById(R.id.credits_button).setOnClickListener(this);
        findViewById(R.id.privacy_button).setOnClickListener(this);

        View websmsButton = findViewById(R.id.websmsBtn);
        // The web SMS button appears only when a websmsUrl setting exists; otherwise it is removed
        // from the layout.
        if(settings.hasKey("websmsUrl")) {
            websmsButton.setOnClickListener(this);
        } else {
            websmsButton.setVisibility(View.GONE);
        }

        notificationSwitch = findViewById(R.id.notification_switch);
        // Each toggle is saved at once under notificationsEnabled.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setBoolean("notificationsEnabled", isChecked);
                Log.d(TAG, "Notification is checked: " + isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Visibility is refreshed on every resume, so a login or registration finished on another
        // screen shows up when the user comes back.
        updatedButtonsVisibility();

        // Notifications count as enabled until the user turns them off. Setting the switch here
        // writes back only the value just read.
        boolean checked = settings.getBoolean("notificationsEnabled", true);
        notificationSwitch.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through. Every click, handled or not, then also goes to the
        // parent's onClick.
        switch(v.getId()) {
            case R.id.btnLogout:
                doLogout();
                break;
            case R.id.btnRegistration:
                showRegistrationActivity();
                break;
            case R.id.btnLogin:
                showLoginPage();
                break;
            case R.id.privacy_button:
                showPrivacyPolicy();
                break;
            case R.id.credits_button:
                showCredits();
                break;
            case R.id.btnProfile:
                showProfilePage();
                break;
            case R.id.websmsBtn:
                showWebSmsPage();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_drawer;
    }

    @Override
    protected int getTitleId() {
        return R.string.settings_title;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter holds the map's values, so the code is the map's key at the same position.
        String selected = new ArrayList<>(localeUpdater.getAvailableLocales().keySet()).get(i);
        localeUpdater.updateLocale(selected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();

        // After logout the anonymous buttons replace the logged-in ones without leaving the
        // screen.
        updatedButtonsVisibility();
    }

    @Override
    public void onLocaleChanged(String locale) {
        // This replaces the base class's immediate recreate. The screen blocks behind a dialog
        // while all news is fetched again, and recreate runs in whichever callback below answers.
        showProgressDialog(getString(R.string.please_wait));
        newsGateway.fetchAllNews(SettingsActivity.this);
    }

    @Override
    public void onFetchedNewsSuccess(List<News> fetchedNews) {
        dismissProgressDialog();
        // Success and error end the same way, so a failed fetch still applies the new locale to
        // this screen.
        recreate();
    }

    @Override
    public void onError(int whatError) {
        dismissProgressDialog();
        recreate();
    }

    private void setupProfileArea() {
        usernameTextView        = findViewById(R.id.username);
        anonymousButtonContainer= findViewById(R.id.anonymous_buttons);
        loggedButtonsContainer  = findViewById(R.id.logged_buttons);
        profileBtn              = findViewById(R.id.btnProfile);

        profileBtn.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegistration).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
    }

    private void updatedButtonsVisibility() {
        // Login and registration need both URLs, and a missing key reads as empty. If either URL
        // is absent, the whole sign in/out box is hidden and the per-state setup is skipped.
        if(settings.getString("loginUrl", "").isEmpty() || settings.getString("registerUrl", "").isEmpty()) {
            findViewById(R.id.sign_in_out_box).setVisibility(View.GONE);
            return;
        }

        if(isLogged())
            setupButtonsForLoggedUser();
        else
            setupButtonsForAnonymous();
    }

    private void setupButtonsForAnonymous() {
        usernameTextView.setVisibility(View.GONE);
        anonymousButtonContainer.setVisibility(View.VISIBLE);
        loggedButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the stored logged_name and the logged-in buttons. The profile button also needs a
     * profileUrl setting to be shown.
     */
    private void setupButtonsForLoggedUser() {
        usernameTextView.setVisibility(View.VISIBLE);
        usernameTextView.setText(settings.getString("logged_name"));

        anonymousButtonContainer.setVisibility(View.GONE);
        loggedButtonsContainer.setVisibility(View.VISIBLE);

        profileBtn.setVisibility( settings.hasKey("profileUrl") ? View.VISIBLE : View.GONE);
    }

    /**
     * With a single available locale there is nothing to choose, so the label and the spinner are
     * hidden.
     */
    private void setupLocalesSpinner() {
        Map<String, String> allLocales = localeUpdater.getAvailableLocales();

        if(allLocales.size() == 1) {
            findViewById(R.id.locale_label).setVisibility(View.GONE);
            findViewById(R.id.locale).setVisibility(View.GONE);
        } else {
            // keys and values are copied from the same map in iteration order, so index i in the
            // adapter's values matches index i in keys. onItemSelected relies on this pairing.
            List<String> keys = new ArrayList<>(allLocales.keySet());
            ArrayList<String> values = new ArrayList<>(allLocales.values());

            Spinner spinner = findViewById(R.id.locale);

            ArrayAdapter<String> spinnerAdapter =
                    new ArrayAdapter<>
                            (this, android.R.layout.simple_spinner_item, values);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(this);

            // Preselects the entry whose code equals the current locale. If none matches, the
            // spinner keeps its first entry.
            for(int i=0; i!=keys.size(); i++) {
                if(keys.get(i).equals(localeUpdater.getCurrentLocaleCode())) {
                    spinner.setSelection(i);
                }
            }
        }
    }

    private void showCredits() {
        startActivity(new Intent(this, CreditsActivity.class));
    }

    private void showPrivacyPolicy() {
        // Opens the privacy page in an external browser, at base_url followed by
        // /privacy-app.html.
        String url = getString(R.string.base_url) + "/privacy-app.html";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void showProfilePage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = settings.getString("profileUrl");

        // The title extra is a string resource name, not display text. Back navigation is disabled
        // inside the profile web view.
        intent.putExtra("title",          "profile_title");
        intent.putExtra("url",            url);
        intent.putExtra("disableBack",    true);

        startActivity(intent);
    }

    private void showRegistrationActivity() {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    private void showLoginPage() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void showWebSmsPage() {
        Intent intent = new Intent(this, WebViewActivity.class);

        // Zoom is turned off for the web SMS page. The URL comes from settings, and setupView
        // checked that it exists before enabling this button.
        intent.putExtra("title",          "websms_title");
        intent.putExtra("url",            settings.getString("websmsUrl"));
        intent.putExtra("disableZoom",    true);

        startActivity(intent);
    }
}
