/*
 * Runs the app end to end against a stub HTTP server on port 8765 and checks what the home screen
 * shows. The server serves a temporary copy of the stub data whose settings.json has its customer
 * name rewritten. AppHost launches the app and gathers the texts under the window's decor view.
 * The assertions cover the scheduled news job, the rewritten name, the dashboard labels and the
 * info pager indicator. The server is stopped in finally so a failing assertion does not leave the
 * port bound for later tests.
 */
package it.selsalix.informacittadino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.firebase.jobdispatcher.GooglePlayDriver;

import it.selsalix.informacittadino.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherShowsSplashThenDashboardWithServerSettings() throws Exception
    {
        File data = folder.getRoot();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        File settings = new File(data, "settings.json");
        String json = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        // The bundled stub data carries "Comune di Dorgali", so finding "Città di Dorgali" on
        // screen proves the name came from this served file.
        Files.write(settings.toPath(), json.replace("\"name\": \"Comune di Dorgali\"", "\"name\": \"Città di Dorgali\"")
                .getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(data, 8765);
        server.start();
        try
        {
            Activity home = AppHost.launch();
            List<String> texts = AppHost.texts(home.getWindow().getDecorView(), new java.util.ArrayList<String>());

            // Only the first scheduled job is checked, and it must carry the tag "fetch-news".
            assertEquals("fetch-news", GooglePlayDriver.getScheduledJobs().get(0).getTag());
            assertTrue(texts.toString(), texts.contains("Città di Dorgali"));
            assertTrue(texts.toString(), texts.contains("Notizie") && texts.contains("Allerte") && texts.contains("Impostazioni"));
            assertEquals(View.VISIBLE, home.findViewById(R.id.pager_info).getVisibility());
        }
        finally
        {
            server.stop();
        }
    }
}
