package it.selsalix.informacittadino.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.SplashActivity;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context app;
    private Settings settings;
    private ShadowNotificationManager notifications;
    private StubServer server;
    private File data;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        settings = new Settings(app);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown()
    {
        if (server != null)
            server.stop();
    }

    @Test
    public void aDataMessagePostsANotification()
    {
        receive("title", "Allerta meteo", "message", "<b>Vento</b> forte", "type", "ALERT", "level", "2", "id", "7");

        Notification notification = notifications.getNotification(0);
        assertEquals("Allerta meteo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vento forte", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertIcon(R.drawable.alert_icon_2, notification);
        assertEquals(1, notification.number);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeSliderActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("alert", tap.getStringExtra("news_type"));
        assertEquals("7", tap.getStringExtra("news_id"));
        assertEquals(1, settings.getInt("badgeNumber", 0));
    }

    @Test
    public void otherAlertLevelsAndNewsGetTheirIconsAndUntitledOnesTheAppName()
    {
        receive("message", "a", "type", "alert", "level", "5");
        receive("message", "b");

        assertIcon(R.drawable.alert_icon, notifications.getNotification(0));
        assertIcon(R.drawable.news_icon, notifications.getNotification(1));
        assertEquals(app.getString(R.string.app_name), notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void idsGoOnFromTheLastStoredOne()
    {
        settings.setInt("lastNotification", 4);

        receive("message", "a");
        receive("message", "b");

        assertEquals(2, notifications.size());
        assertNotNull(notifications.getNotification(5));
        assertNotNull(notifications.getNotification(6));
    }

    @Test
    public void switchedOffNotificationsShowOnlyAlerts()
    {
        settings.setBoolean("notificationsEnabled", false);

        receive("message", "a", "type", "news");
        receive("message", "b", "type", "alert");

        assertEquals(1, notifications.size());
        assertEquals("b", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, settings.getInt("badgeNumber", 0));
    }

    @Test
    public void aSilentMessageShowsNothingAndFetchesTheNewsAtOnce() throws Exception
    {
        startServer();
        settings.setString("newsUrl", "http://localhost:8765/news.json");

        receive("message", "a", "silent", "1");

        assertEquals(0, notifications.size());
        assertEquals(2, new Database(app).count("news"));
        assertEquals(1, settings.getInt("badgeNumber", 0));
    }

    @Test
    public void anEmptyDataPayloadIsIgnored()
    {
        receive();

        assertEquals(0, notifications.size());
        assertEquals(0, settings.getInt("badgeNumber", 0));
    }

    @Test
    public void aNewTokenIsRegisteredThoughTheTopicSubscriptionFails() throws Exception
    {
        startServer();
        settings.setString("pushNotifierUrl", "http://localhost:8765/push/register");

        Robolectric.buildService(ICFirebaseMessagingService.class).create().get().onNewToken("token-1");

        assertTrue(awaitLog("Token successfully sent to pushnotifier", 100));
        assertTrue(logged("Could not subscribe to notifications"));
        assertEquals("token-1\n", new String(Files.readAllBytes(new File(data, "tokens.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aServerThatFailsReachesOnFailedToRegisterToken() throws Exception
    {
        startServer();
        settings.setString("pushNotifierUrl", "http://localhost:8765/push/unknown");

        Robolectric.buildService(ICFirebaseMessagingService.class).create().get().onNewToken("token-1");

        assertTrue(awaitLog("Could not send token to pushnotifier", 100));
    }

    @Test
    public void aDestroyedServiceCancelsTheRegistration() throws Exception
    {
        startServer();
        settings.setString("pushNotifierUrl", "http://localhost:8765/push/register");
        ServiceController<ICFirebaseMessagingService> controller = Robolectric.buildService(ICFirebaseMessagingService.class).create();

        controller.get().onNewToken("token-1");
        File tokens = new File(data, "tokens.txt");
        for (int i = 0; i < 100 && !tokens.exists(); i++)
            Thread.sleep(50);
        // The answer has come, but the main thread has not delivered it yet.
        controller.destroy();

        assertFalse(awaitLog("Token successfully sent to pushnotifier", 20));
        assertFalse(logged("Could not send token to pushnotifier"));
    }

    @Test
    public void theSplashBuildsTheChannelAndRegistrationServiceLogsTheMissingToken()
    {
        Robolectric.buildActivity(SplashActivity.class).create();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));

        assertTrue(logged("Could not get the push token"));
    }

    private void receive(String... keysAndValues)
    {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(ICFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private void assertIcon(int drawable, Notification notification)
    {
        Bitmap icon = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
        assertTrue(icon.sameAs(BitmapFactory.decodeResource(app.getResources(), drawable)));
    }

    private void startServer() throws Exception
    {
        data = folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        server = new StubServer(data, 8765);
        server.start();
    }

    private static boolean logged(String message)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith(message))
                return true;
        return false;
    }

    /**
     * Runs the main looper until the message is logged, at most attempts times 50 ms.
     */
    private static boolean awaitLog(String message, int attempts) throws InterruptedException
    {
        for (int i = 0; i < attempts; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (logged(message))
                return true;
            Thread.sleep(50);
        }
        return false;
    }
}
