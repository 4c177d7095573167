/*
 * Exercises the settings screen against a stub server on port 8765. Each case is prepared by
 * writing keys into the shared Settings before an activity is built. setUp starts the server and
 * points the login and register URLs at it, and tearDown stops it. open builds a fresh screen so
 * it reflects the current settings. waitFor pumps the main looper so HTTP callbacks can land.
 * click presses a button, checks which activity the started intent targets and builds that
 * activity from the same intent.
 */
package it.selsalix.informacittadino.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.webview.WebViewActivity;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;
import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    /**
     * The port matches the StubServer below, so every URL stored in settings reaches it.
     */
    static final String URL = "http://localhost:8765";
    /**
     * Settings is built on the Robolectric application, so keys written here are read by the
     * activities the test builds.
     */
    Settings settings = new Settings(RuntimeEnvironment.getApplication());
    StubServer server = new StubServer(new File("stubs/server/data"), 8765);

    @Before
    public void setUp() throws Exception {
        server.start();
        settings.setString("loginUrl", URL + "/login");
        settings.setString("registerUrl", URL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    ActivityController<SettingsActivity> open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /**
     * Polls at most 200 times with a 50 ms sleep, about 10 seconds in all. Idling runs main-looper
     * tasks posted from background threads. On timeout it returns silently and the assertion that
     * follows fails instead.
     */
    void waitFor(Callable<Boolean> done) throws Exception {
        for(int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    <T extends Activity> T click(Activity a, int id, Class<T> type) {
        // getNextStartedActivity takes the intent the click produced. The new activity is built
        // from that same intent so its data and extras reach it.
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Each call builds a new SettingsActivity, so a setting changed just before is honoured.
     */
    boolean shown(int id) {
        return open().get().findViewById(id).isShown();
    }

    @Test
    public void visibilityRules() {
        assertTrue(shown(R.id.anonymous_buttons));
        assertFalse(shown(R.id.logged_buttons) || shown(R.id.websmsBtn));
        // A stored logged_name switches the screen to the logged-in layout, but the profile button
        // stays hidden until profileUrl is set.
        settings.setString("logged_name", "Mario Rossi");
        assertFalse(shown(R.id.anonymous_buttons) || shown(R.id.btnProfile));
        assertTrue(shown(R.id.btnLogout));
        settings.setString("profileUrl", URL);
        assertTrue(shown(R.id.btnProfile));
        // Without registerUrl the whole sign-in/out box is hidden, even while a user is logged in.
        settings.remove("registerUrl");
        assertFalse(shown(R.id.sign_in_out_box));
    }

    @Test
    public void loginWrongThenRight() throws Exception {
        ActivityController<SettingsActivity> c = open();
        LoginActivity login = click(c.get(), R.id.btnLogin, LoginActivity.class);
        EditText pw = login.findViewById(R.id.login_password);
        View go = login.findViewById(R.id.login_button);
        ((EditText) login.findViewById(R.id.login_username)).setText("mario");
        pw.setText("wrong");
        go.performClick();
        // A wrong password yields the login_error toast, keeps the login screen open and stores no
        // name.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing() || settings.hasKey("logged_name"));
        pw.setText("dorgali");
        go.performClick();
        // The right password finishes the login screen. Pausing and resuming the settings screen
        // then shows the name the server returned.
        waitFor(login::isFinishing);
        c.pause().resume();
        assertEquals("Mario Rossi", ((TextView) c.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void buttonsOpenPages() {
        WebView web = click(open().get(), R.id.btnRegistration, RegistrationActivity.class).findViewById(R.id.webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        settings.setString("logged_name", "Mario Rossi");
        settings.setString("profileUrl", URL + "/profile.html");
        settings.setString("websmsUrl", URL + "/websms.html");
        SettingsActivity s = open().get();
        WebViewActivity page = click(s, R.id.btnProfile, WebViewActivity.class);
        web = page.findViewById(R.id.webview);
        assertEquals("Profilo", page.getSupportActionBar().getTitle());
        assertEquals(URL + "/profile.html", shadowOf(web).getLastLoadedUrl());
        // Even with a WebView that reports it can go back, the back press finishes the page.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        web = click(s, R.id.websmsBtn, WebViewActivity.class).findViewById(R.id.webview);
        assertEquals(URL + "/websms.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().supportZoom());
        s.findViewById(R.id.privacy_button).performClick();
        // The privacy button starts an intent that carries the page URL as data, not an explicit
        // activity class.
        assertEquals(URL + "/privacy-app.html", shadowOf(s).getNextStartedActivity().getDataString());
        click(s, R.id.credits_button, CreditsActivity.class);
    }

    @Test
    public void notificationSwitchIsStored() {
        // The switch starts checked, and unchecking it persists: a freshly built screen reads it
        // unchecked.
        Switch sw = open().get().findViewById(R.id.notification_switch);
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        assertFalse(((Switch) open().get().findViewById(R.id.notification_switch)).isChecked());
    }

    @Test
    public void languagePicker() throws Exception {
        // With a single supported locale the language picker is hidden.
        settings.setStringSet("supported_locales", Collections.singleton("it"));
        assertFalse(shown(R.id.locale));
        settings.setString("newsUrl", URL + "/news.json");
        settings.setStringSet("supported_locales", new HashSet<>(Arrays.asList("it", "en")));
        ActivityController<SettingsActivity> c = open();
        SettingsActivity s = c.get();
        Spinner spinner = s.findViewById(R.id.locale);
        assertEquals("Italiano", spinner.getSelectedItem());
        // Moving the selection away from "Italiano" makes the controller hold a new activity
        // instance. It also fills the news table from newsUrl and shows the label in English.
        spinner.setSelection(0);
        waitFor(() -> c.get() != s);
        assertTrue(new Database(s).count("news") > 0);
        assertEquals("Language", ((TextView) c.get().findViewById(R.id.locale_label)).getText().toString());
    }
}
