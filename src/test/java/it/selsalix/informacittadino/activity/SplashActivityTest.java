/*
 * Runs SplashActivity against a stub server that serves a given directory, and checks what it
 * stores and how it ends. runSplash starts the server and builds the splash. It then runs UI
 * tasks, including delayed ones, until the splash finishes or about 10 seconds pass, and stops the
 * server in finally. One test checks the values loaded from the bundled stub data for the English
 * locale. The other checks that failures still finish with RESULT_OK.
 */
package it.selsalix.informacittadino.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.widget.TextView;
import it.selsalix.informacittadino.BuildConfig;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SplashActivity runSplash(File data) throws Exception {
		StubServer server = new StubServer(data, 8765);
		server.start();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
				Thread.sleep(50);
				// Delayed tasks are run too, so posted work executes without waiting real time.
				ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			}
			return splash;
		} finally {
			server.stop();
		}
	}

	@Test
	public void loadsBundledSettingsThenNewsOfTheLocale() throws Exception {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		// The locale is stored before the run, so the fetched news is in English and item 1 reads
		// "Saturday market".
		settings.setString("locale", "en");
		SplashActivity splash = runSplash(new File("stubs/server/data"));
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertEquals(BuildConfig.VERSION_NAME, ((TextView) splash.findViewById(R.id.version)).getText());
		assertEquals("Comune di Dorgali", ((TextView) splash.findViewById(R.id.customer_name)).getText().toString());
		assertEquals(new HashSet<>(Arrays.asList("it", "en")), settings.getStringSet("supported_locales", null));
		assertEquals("{\"version\":1,\"url\":\"info.zip\"}", settings.getString("info_json"));
		assertEquals("Saturday market", new Database(splash).getList("news").get(1).getTitle());
	}

	@Test
	public void errorsOpenTheDashboardNotJsonAlsoToasts() throws Exception {
		// An empty folder serves no files, so every request fails, yet the splash still finishes
		// with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(runSplash(folder.getRoot())).getResultCode());
		// "<html>" is not JSON, so this run must show the parse_error toast.
		Files.write(folder.newFile("news.json").toPath(), "<html>".getBytes());
		assertEquals(runSplash(folder.getRoot()).getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
	}
}
