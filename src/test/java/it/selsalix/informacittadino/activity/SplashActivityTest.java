package it.selsalix.informacittadino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @After
    public void stopServer()
    {
        if (server != null)
            server.stop();
    }

    private File serve() throws Exception
    {
        File data = folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        server = new StubServer(data, 8765);
        server.start();
        return data;
    }

    private SplashActivity runSplash() throws InterruptedException
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 200 && !splash.isFinishing(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void storesBundledSettingsThenFetchesNewsOfTheCurrentLocale() throws Exception
    {
        serve();
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setString("locale", "en");

        SplashActivity splash = runSplash();

        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals(new HashSet<>(Arrays.asList("it", "en")), settings.getStringSet("supported_locales", null));
        assertEquals(1, new JSONObject(settings.getString("info_json")).getInt("version"));
        assertEquals("Saturday market", new Database(splash).getList("news").get(1).getTitle());
        assertEquals(2, new Database(splash).count("new_alerts"));
    }

    @Test
    public void newsThatAreNotJsonShowParseErrorAndCloseTheSplash() throws Exception
    {
        Files.write(new File(serve(), "news.json").toPath(), "<html>down</html>".getBytes(StandardCharsets.UTF_8));

        SplashActivity splash = runSplash();

        assertEquals(splash.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerStillOpensTheDashboard() throws Exception
    {
        SplashActivity splash = runSplash();

        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertNull(ShadowToast.getLatestToast());
    }
}
