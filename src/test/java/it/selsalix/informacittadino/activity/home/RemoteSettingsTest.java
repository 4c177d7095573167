package it.selsalix.informacittadino.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dashboard loads the server's settings once the splash is back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private ActivityController<HomeSliderActivity> controller;

    @After
    public void stopServer()
    {
        if (server != null)
            server.stop();
    }

    private void serveSettings(String text) throws Exception
    {
        File data = folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        Files.write(new File(data, "settings.json").toPath(), text.getBytes(StandardCharsets.UTF_8));
        server = new StubServer(data, 8765);
        server.start();
    }

    private HomeSliderActivity splashReturned()
    {
        controller = Robolectric.buildActivity(HomeSliderActivity.class).setup();
        HomeSliderActivity home = controller.get();
        Intent splash = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(splash, Activity.RESULT_OK, null);
        return home;
    }

    private void awaitTask(HomeSliderActivity home) throws InterruptedException
    {
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(home, "appInfoTask");
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private String name(HomeSliderActivity home)
    {
        return ((TextView) home.findViewById(R.id.customer_slide_name)).getText().toString();
    }

    @Test
    public void serverSettingsSetTheDashboardUpAgain() throws Exception
    {
        serveSettings("{\"name\": \"Comune di Prova\"}");
        HomeSliderActivity home = splashReturned();

        awaitTask(home);

        assertEquals("Comune di Prova", name(home));
    }

    @Test
    public void settingsThatAreNotJsonShowParseError() throws Exception
    {
        serveSettings("<html>maintenance</html>");
        HomeSliderActivity home = splashReturned();

        awaitTask(home);

        assertEquals(home.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsNoToast() throws Exception
    {
        HomeSliderActivity home = splashReturned();

        awaitTask(home);

        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void closedDashboardIsNotSetUpAgain() throws Exception
    {
        serveSettings("{\"name\": \"Comune di Prova\"}");
        HomeSliderActivity home = splashReturned();

        controller.pause().stop().destroy();
        awaitTask(home);

        assertEquals("", name(home));
    }
}
