/*
 * Runs FetchNewsJobService's job by calling onStartJob directly with a job tagged fetch-news. It
 * then waits up to about 10 seconds (200 rounds of 50 ms) for the stub GooglePlayDriver to record
 * the job as finished, and returns its needsReschedule flag. With no server on port 8765 the job
 * asks to be rescheduled; with the StubServer answering, it does not.
 */
package it.selsalix.informacittadino.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.firebase.jobdispatcher.*;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FetchNewsJobServiceTest {
	private Boolean runJob() throws Exception {
		// The finished-jobs map is static and shared across runs, so it is cleared to keep a
		// previous run's result from being read.
		GooglePlayDriver.getFinishedJobs().clear();
		Robolectric.buildService(FetchNewsJobService.class).create().get().onStartJob(
				new FirebaseJobDispatcher(new GooglePlayDriver(RuntimeEnvironment.getApplication())).newJobBuilder()
						.setService(FetchNewsJobService.class).setTag("fetch-news").build());
		for (int i = 0; i < 200 && GooglePlayDriver.getFinishedJobs().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return GooglePlayDriver.getFinishedJobs().get("fetch-news");
	}

	@Test
	public void jobFinishesWhenTheAnswerComes() throws Exception {
		new Settings(RuntimeEnvironment.getApplication()).setString("newsUrl", "http://localhost:8765/news.json");
		assertEquals(true, runJob());
		StubServer server = new StubServer(new File("stubs/server/data"), 8765);
		server.start();
		try {
			assertEquals(false, runJob());
		} finally {
			server.stop();
		}
	}
}
