package it.selsalix.informacittadino.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchNewsJobServiceTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        GooglePlayDriver.getFinishedJobs().clear();
        new Settings(context).setString("newsUrl", "http://localhost:8765/news.json");
    }

    private Boolean runJob() throws InterruptedException
    {
        Job job = new FirebaseJobDispatcher(new GooglePlayDriver(context)).newJobBuilder()
                .setService(FetchNewsJobService.class).setTag("fetch-news").build();
        Robolectric.buildService(FetchNewsJobService.class).create().get().onStartJob(job);
        for (int i = 0; i < 200 && !GooglePlayDriver.getFinishedJobs().containsKey("fetch-news"); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return GooglePlayDriver.getFinishedJobs().get("fetch-news");
    }

    @Test
    public void jobFetchesTheNewsAndFinishes() throws Exception
    {
        StubServer server = new StubServer(new File("stubs/server/data"), 8765);
        server.start();
        try
        {
            assertEquals(false, runJob());
            assertEquals(2, new Database(context).count("news"));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void jobAsksToBeRescheduledAfterAnError() throws Exception
    {
        assertEquals(true, runJob());
    }
}
