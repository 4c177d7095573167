/*
 * Checks that logout on the settings screen clears the stored name and the session cookies and
 * brings back the anonymous buttons. It also checks that the home-up menu item closes the screen.
 * A logged-in state and a cookie in PersistentCookieStore are prepared before the screen is built.
 */
package it.selsalix.informacittadino.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.loopj.android.http.PersistentCookieStore;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.settings.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ToolbarActivityTest {

    @Test
    public void logoutForgetsTheUserAndTheSessionCookiesAndUpClosesTheScreen() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        // Both URLs must be set, because without registerUrl the sign-in/out box, and with it the
        // logout button, is hidden.
        settings.setString("loginUrl", "/login");
        settings.setString("registerUrl", "/register");
        settings.setString("logged_name", "Mario Rossi");
        BasicClientCookie cookie = new BasicClientCookie("session", "abc");
        cookie.setDomain("localhost");
        // The cookie is added through a separate PersistentCookieStore on the same application.
        // After logout, the screen's jsonClient must report none.
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.btnLogout).performClick();
        // After logout the name reads back as an empty string.
        assertEquals("", settings.getString("logged_name"));
        assertTrue(screen.jsonClient.getCookies().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.anonymous_buttons).getVisibility());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
