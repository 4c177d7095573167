/*
 * Checks the dashboard task that fetches remote settings. dashboard builds the home screen,
 * answers its started activity with RESULT_OK and may destroy it. It then reads the private
 * appInfoTask field by reflection and pumps the main looper for up to about 10 seconds until the
 * task finishes. Each test creates the server itself, and @After stops it.
 */
package it.selsalix.informacittadino.activity.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.*;
import android.widget.TextView;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.server.StubServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	private HomeSliderActivity dashboard(boolean destroy) throws Exception {
		ActivityController<HomeSliderActivity> controller = Robolectric.buildActivity(HomeSliderActivity.class).setup();
		HomeSliderActivity home = controller.get();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Destroying the screen before the task completes exercises the cancelled path.
		if (destroy)
			controller.destroy();
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(home, "appInfoTask");
		for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		return home;
	}

	@Test
	public void serverSettingsSetTheDashboardUpAgain() throws Exception {
		(server = new StubServer(new File("stubs/server/data"), 8765)).start();
		TextView name = dashboard(false).findViewById(R.id.customer_slide_name);
		// The name comes from the served settings.json.
		assertEquals("Comune di Dorgali", name.getText().toString());
	}

	@Test
	public void unreachableOrCancelledShowNoToastNotJsonDoes() throws Exception {
		// No server listens yet, so the request fails, and no toast may appear.
		dashboard(false);
		assertNull(ShadowToast.getLatestToast());
		Files.write(folder.newFile("settings.json").toPath(), "<html>".getBytes());
		(server = new StubServer(folder.getRoot(), 8765)).start();
		dashboard(true);
		assertNull(ShadowToast.getLatestToast());
		// A dashboard that is not destroyed, fetching non-JSON settings, must show the parse_error
		// toast.
		assertEquals(dashboard(false).getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
	}
}
