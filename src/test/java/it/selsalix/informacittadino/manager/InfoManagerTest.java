/*
 * Checks InfoManager's archive download against a StubServer serving target/info-server on port
 * 8765. serve writes a settings.json that advertises an archive version, loads it through
 * SettingsGateway and zips the given entries into info.zip. download starts the download and pumps
 * the main looper until a listener callback sets index. index is null while waiting, a JSONObject
 * on success and false on failure, so each result compares directly. The single test's steps
 * depend on the settings that earlier steps leave behind.
 */
package it.selsalix.informacittadino.manager;

import static org.junit.Assert.*;

import android.content.Context;
import it.selsalix.informacittadino.gateway.SettingsGateway;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;
import java.io.*;
import java.util.zip.*;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest implements InfoManager.OnGetLatestInfoArchiveListener {
    private final File data = new File("target/info-server");
    private final StubServer server = new StubServer(data, 8765);
    private final Context context = RuntimeEnvironment.getApplication();
    private final Settings settings = new Settings(context);
    private final InfoManager manager = new InfoManager(context, settings);
    private Object index;

    @Before
    public void startServer() throws IOException {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void archiveIsDownloadedUntilANewerOneAndFailuresKeepTheVersion() throws Exception {
        assertFalse(manager.hasLatestVersion());
        assertEquals(false, download());
        // An archive lacking index.json fails, and the stored version stays unset.
        serve(2, "museo.html");
        assertEquals(false, download());
        assertFalse(manager.hasLatestVersion());
        serve(2, "index.json", "pages/museo.html");
        // Every entry holds the text {title: Dorgali}, so index.json parses to this object.
        assertEquals("{\"title\":\"Dorgali\"}", download().toString());
        assertTrue(new File(context.getExternalCacheDir(), "info/pages/museo.html").isFile());
        assertTrue(manager.hasLatestVersion());
        // Advertising version 3 makes the stored version 2 outdated before anything is downloaded.
        serve(3, "index.json");
        assertFalse(manager.hasLatestVersion());
        // A corrupt info.zip fails extraction and leaves the stored version at 2.
        FileUtils.writeStringToFile(new File(data, "info.zip"), "not a zip");
        assertEquals(false, download());
        assertEquals(2, settings.getInt("info_archive_version", -1));
    }

    private void serve(int version, String... names) throws Exception {
        FileUtils.writeStringToFile(new File(data, "settings.json"), "{websiteUrl: 'http://localhost:8765', "
                + "infoJsonFilename: info, info_json: {version: " + version + ", url: info.zip}}");
        assertEquals(0, new SettingsGateway(context, new JsonClient(context), settings)
                .fetchRemoteAppSettings("http://localhost:8765/settings.json"));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "info.zip")))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write("{title: Dorgali}".getBytes());
            }
        }
    }

    private Object download() throws InterruptedException {
        index = null;
        manager.downloadLatestArchive(this);
        // Waits up to 100 rounds of 50 ms (about 5 seconds), running main-looper tasks so that
        // callbacks posted there reach the listener.
        for (int i = 0; i < 100 && index == null; i++, Thread.sleep(50))
            ShadowLooper.idleMainLooper();
        return index;
    }

    public void onDownloadAndExtractSuccess(JSONObject json) {
        index = json;
    }

    public void onDownloadAndExtractFailure() {
        index = false;
    }
}
