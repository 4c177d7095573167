package it.selsalix.informacittadino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolbarActivityTest {

    @Test
    public void upClosesAScreenThatCanBeFinished() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        shadowOf(credits).clickMenuItem(android.R.id.home);
        assertTrue(credits.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndTheSessionCookies() {
        Context app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(app);
        settings.setString("loginUrl", "http://localhost:8765/login");
        settings.setString("registerUrl", "http://localhost:8765/register.html");
        settings.setString("logged_name", "Mario Rossi");
        BasicClientCookie cookie = new BasicClientCookie("session", "abc");
        cookie.setDomain("localhost");
        new PersistentCookieStore(app).addCookie(cookie);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logged_buttons).getVisibility());
        screen.findViewById(R.id.btnLogout).performClick();

        assertEquals("", settings.getString("logged_name"));
        assertTrue(screen.jsonClient.getCookies().isEmpty());
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.anonymous_buttons).getVisibility());
    }
}
