package it.selsalix.informacittadino.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.gateway.SettingsGateway;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;
import it.selsalix.informacittadino.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest
{
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Settings settings = new Settings(context);
    private final InfoManager infoManager = new InfoManager(context, settings);
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        FileUtils.copyDirectory(new File("stubs/server/data"), data.getRoot());
        server = new StubServer(data.getRoot(), 8765);
        server.start();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void downloadsTheArchiveUntilTheServerHasANewerOne() throws Exception
    {
        zip("index.json", "{\"title\": \"Dorgali\"}", "pages/museo.html", "<p>Museo</p>");
        assertFalse(infoManager.hasLatestVersion());
        fetchServerSettings();
        assertFalse(infoManager.hasLatestVersion());

        assertEquals("Dorgali", download().getString("title"));
        assertTrue(new File(ResourceUtil.getExternalCacheDir(context), "info/pages/museo.html").isFile());
        assertTrue(infoManager.hasLatestVersion());

        publishVersion2();
        assertFalse(infoManager.hasLatestVersion());
    }

    @Test
    public void brokenArchiveKeepsTheStoredVersion() throws Exception
    {
        zip("index.json", "{}");
        fetchServerSettings();
        download();
        FileUtils.writeStringToFile(new File(data.getRoot(), "info.zip"), "not a zip", StandardCharsets.UTF_8);
        publishVersion2();

        assertNull(download());
        assertEquals(1, settings.getInt("info_archive_version", -1));
    }

    @Test
    public void archiveWithoutIndexFails() throws Exception
    {
        zip("pages/museo.html", "<p>Museo</p>");
        fetchServerSettings();

        assertNull(download());
        assertFalse(infoManager.hasLatestVersion());
    }

    private void zip(String... namesAndTexts) throws Exception
    {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data.getRoot(), "info.zip"))))
        {
            for (int i = 0; i < namesAndTexts.length; i += 2)
            {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void publishVersion2() throws Exception
    {
        File file = new File(data.getRoot(), "settings.json");
        String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(file, text.replace("\"version\": 1", "\"version\": 2"), StandardCharsets.UTF_8);
        fetchServerSettings();
    }

    private void fetchServerSettings()
    {
        SettingsGateway gateway = new SettingsGateway(context, new JsonClient(context), settings);
        assertEquals(0, gateway.fetchRemoteAppSettings(context.getString(R.string.settings_url)));
    }

    /** The index handed to the listener, or null on failure. */
    private JSONObject download() throws InterruptedException
    {
        final AtomicReference<Object> result = new AtomicReference<>();
        infoManager.downloadLatestArchive(new InfoManager.OnGetLatestInfoArchiveListener()
        {
            @Override
            public void onDownloadAndExtractSuccess(JSONObject indexJson)
            {
                result.set(indexJson);
            }

            @Override
            public void onDownloadAndExtractFailure()
            {
                result.set(Boolean.FALSE);
            }
        });
        for (int i = 0; i < 200 && result.get() == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get() instanceof JSONObject ? (JSONObject) result.get() : null;
    }
}
