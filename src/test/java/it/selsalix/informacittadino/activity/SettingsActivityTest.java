package it.selsalix.informacittadino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.webview.WebViewActivity;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    private static final String URL = "http://localhost:8765";

    private Settings settings;
    private StubServer server;

    @Before
    public void setUp()
    {
        settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setString("loginUrl", URL + "/login");
        settings.setString("registerUrl", URL + "/register.html");
    }

    @After
    public void tearDown()
    {
        if(server != null)
            server.stop();
    }

    private void startServer() throws Exception
    {
        server = new StubServer(new File("stubs/server/data"), 8765);
        server.start();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception
    {
        for(int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int visibility(Activity activity, int id)
    {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void signInBoxHiddenWithoutRegisterUrl()
    {
        settings.remove("registerUrl");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, visibility(screen, R.id.sign_in_out_box));
    }

    @Test
    public void loggedUserSeesNameAndProfile()
    {
        settings.setString("logged_name", "Mario Rossi");
        settings.setString("profileUrl", URL + "/profile.html");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Mario Rossi", ((TextView) screen.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, visibility(screen, R.id.anonymous_buttons));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnProfile));
    }

    @Test
    public void profileHiddenWithoutProfileUrl()
    {
        settings.setString("logged_name", "Mario Rossi");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnLogout));
        assertEquals(View.GONE, visibility(screen, R.id.btnProfile));
    }

    private LoginActivity login(SettingsActivity screen, String password)
    {
        screen.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = next(screen, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText("mario");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginKeepsTheNameShownBackOnSettings() throws Exception
    {
        startServer();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(View.VISIBLE, visibility(controller.get(), R.id.anonymous_buttons));

        final LoginActivity login = login(controller.get(), "dorgali");
        waitFor(login::isFinishing);
        assertEquals("Mario Rossi", settings.getString("logged_name"));

        controller.pause().resume();
        assertEquals("Mario Rossi", ((TextView) controller.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() throws Exception
    {
        startServer();
        LoginActivity login = login(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(settings.hasKey("logged_name"));
    }

    @Test
    public void registrationOpensRegisterUrlInWebView()
    {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.btnRegistration).performClick();
        RegistrationActivity page = next(screen, RegistrationActivity.class);

        assertEquals(URL + "/register.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void profileOpensWithTitleAndBackClosesIt()
    {
        settings.setString("logged_name", "Mario Rossi");
        settings.setString("profileUrl", URL + "/profile.html");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.btnProfile).performClick();
        WebViewActivity page = next(screen, WebViewActivity.class);
        WebView webView = page.findViewById(R.id.webview);

        assertEquals("Profilo", page.getSupportActionBar().getTitle().toString());
        assertEquals(URL + "/profile.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webSmsOpensWithoutZoomAndBackGoesBackInPage()
    {
        settings.setString("websmsUrl", URL + "/websms.html");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.websmsBtn).performClick();
        WebViewActivity page = next(screen, WebViewActivity.class);
        WebView webView = page.findViewById(R.id.webview);

        assertFalse(webView.getSettings().supportZoom());
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void webSmsHiddenWithoutWebSmsUrl()
    {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, visibility(screen, R.id.websmsBtn));
    }

    @Test
    public void privacyOpensBrowserAndCreditsItsScreen()
    {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.privacy_button).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL + "/privacy-app.html", browser.getDataString());

        screen.findViewById(R.id.credits_button).performClick();
        next(screen, CreditsActivity.class);
    }

    @Test
    public void notificationSwitchIsStoredAndReadBack()
    {
        Switch notifications = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.notification_switch);
        assertTrue(notifications.isChecked());

        notifications.setChecked(false);
        assertFalse(settings.getBoolean("notificationsEnabled", true));
        Switch again = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.notification_switch);
        assertFalse(again.isChecked());
    }

    @Test
    public void choosingLanguageRefetchesNewsAndRecreatesInIt() throws Exception
    {
        startServer();
        settings.setString("newsUrl", URL + "/news.json");
        settings.setStringSet("supported_locales", new HashSet<>(Arrays.asList("it", "en")));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        final SettingsActivity screen = controller.get();
        Spinner spinner = screen.findViewById(R.id.locale);
        assertEquals("English", spinner.getItemAtPosition(0));
        assertEquals("Italiano", spinner.getSelectedItem());

        spinner.setSelection(0);
        waitFor(() -> controller.get() != screen);

        assertEquals("en", settings.getString("locale"));
        assertTrue(new Database(RuntimeEnvironment.getApplication()).count("news") > 0);
        assertEquals("Language", ((TextView) controller.get().findViewById(R.id.locale_label)).getText().toString());
    }

    @Test
    public void singleLocaleHidesPicker()
    {
        settings.setStringSet("supported_locales", new HashSet<>(Arrays.asList("it")));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, visibility(screen, R.id.locale_label));
        assertEquals(View.GONE, visibility(screen, R.id.locale));
    }
}
