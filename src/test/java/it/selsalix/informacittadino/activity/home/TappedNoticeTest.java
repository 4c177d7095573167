package it.selsalix.informacittadino.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.activity.news.NewsTabActivity;

import it.selsalix.informacittadino.server.StubServer;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TappedNoticeTest {

    private final StubServer server = new StubServer(new File("stubs/server/data"), 8765);

    @Before
    public void startServer() throws Exception {
        server.start();
        // The remote settings fetch runs at once on the main thread, while the server is up.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTappedNewsNoticeOpensTheNewsScreenOnce() throws Exception {
        Intent opened = tap("news", "n7");

        assertEquals(NewsTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("news", opened.getStringExtra("news_type"));
        assertEquals("n7", opened.getStringExtra("news_id"));
        assertEquals(2, new JSONObject(opened.getStringExtra("params")).getJSONArray("tabs").length());
    }

    @Test
    public void aTappedAlertNoticeOpensTheAlertsScreen() throws Exception {
        Intent opened = tap("alert", "a3");

        assertEquals(AlertsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a3", opened.getStringExtra("news_id"));
    }

    private Intent tap(String type, String id) {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), HomeSliderActivity.class)
                .putExtra("news_type", type)
                .putExtra("news_id", id);
        ActivityController<HomeSliderActivity> controller = Robolectric.buildActivity(HomeSliderActivity.class, notice).setup();
        HomeSliderActivity home = controller.get();
        ShadowActivity shadow = shadowOf(home);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadow.getNextStartedActivity();

        assertFalse(home.getIntent().hasExtra("news_id"));
        controller.pause().resume();
        assertNull(shadow.getNextStartedActivity());
        return opened;
    }
}
