/*
 * Drives ICFirebaseMessagingService and RegistrationIntentService against a StubServer running on
 * a temporary copy of stubs/server/data, with the news and push-registration URLs pointed at it.
 * receive turns key/value pairs into a RemoteMessage data bundle. assertShown reads a posted
 * notification's title, text, large icon and tap intent back from the shadow NotificationManager.
 * awaitLog pumps the main looper until a log line appears. Every message or token goes through a
 * freshly created service from service(), and the temporary folder is deleted after each test.
 */
package it.selsalix.informacittadino.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.*;

import com.google.firebase.messaging.RemoteMessage;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.SplashActivity;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String name = app.getString(R.string.app_name);
	private final Settings settings = new Settings(app);
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);
	private File data;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		FileUtils.copyDirectory(new File("stubs/server/data"), data = Files.createTempDirectory("d").toFile());
		(server = new StubServer(data, 8765)).start();
		settings.setString("newsUrl", "http://localhost:8765/news.json");
		settings.setString("pushNotifierUrl", "http://localhost:8765/push/register");
	}

	@After
	public void tearDown() { server.stop(); FileUtils.deleteQuietly(data); }

	@Test
	public void aDataMessagePostsANotification() {
		// With lastNotification at 4, the notifications that are shown get ids 5, 6 and 7 in
		// order.
		settings.setInt("lastNotification", 4);
		// The HTML in message is reduced to plain text, type ALERT with level 2 picks
		// alert_icon_2, and the tap intent carries type alert with news_id 7.
		receive("title", "Meteo", "message", "<b>Vento</b>!", "type", "ALERT", "level", "2", "id", "7");
		// A message with no title or type is shown under the app name with the news icon.
		receive("message", "a");
		settings.setBoolean("notificationsEnabled", false);
		// With notifications disabled, this news message is not shown, while the level-5 alert
		// below still is, with the plain alert_icon.
		receive("message", "x", "type", "news");
		receive("message", "b", "type", "alert", "level", "5");
		// A silent alert and an empty message post nothing, so three notifications remain.
		receive("message", "c", "type", "alert", "silent", "1");
		receive();
		Intent tap = assertShown(5, "Meteo", "Vento!", R.drawable.alert_icon_2);
		assertEquals(HomeSliderActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("alert 7", tap.getStringExtra("news_type") + " " + tap.getStringExtra("news_id"));
		assertShown(6, name, "a", R.drawable.news_icon);
		assertShown(7, name, "b", R.drawable.alert_icon);
		assertEquals(3, shadowOf(manager).size());
		assertEquals(2, new Database(app).count("news"));
		assertEquals(5, settings.getInt("badgeNumber", 0));
	}

	@Test
	public void aNewTokenIsRegistered() throws Exception {
		ICFirebaseMessagingService service = service();
		service.onNewToken("a");
		File tokens = new File(data, "tokens.txt");
		for (int i = 0; i < 100 && !tokens.exists(); i++)
			Thread.sleep(50);
		service.onDestroy();
		// After onDestroy, no pushnotifier log line appears within about one second.
		assertFalse(awaitLog("pushnotifier", 20));
		(service = service()).onNewToken("b");
		assertTrue(awaitLog("Token successfully sent", 100));
		assertTrue(awaitLog("Could not subscribe", 1));
		// The stub server appends to tokens.txt, so both tokens appear in the order they were
		// sent.
		assertEquals("a\nb\n", new String(Files.readAllBytes(tokens.toPath())));
		// The stub server answers /x with 404 for GET or 401 for any other method, so sending
		// token c fails.
		settings.setString("pushNotifierUrl", "http://localhost:8765/x");
		service.onNewToken("c");
		assertTrue(awaitLog("Could not send token", 100));
	}

	@Test
	public void theSplashBuildsTheChannelAndRegistrationRuns() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).create();
		assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
		Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(null);
		assertTrue(awaitLog("Could not get the push token", 1));
	}

	private void receive(String... pairs) {
		Bundle bundle = new Bundle();
		// pairs alternates keys and values; an odd count would fail when reading pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2)
			bundle.putString(pairs[i], pairs[i + 1]);
		service().onMessageReceived(new RemoteMessage(bundle));
	}

	private Intent assertShown(int id, String title, String text, int icon) {
		Notification n = shadowOf(manager).getNotification(id);
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The large icon is compared pixel by pixel with the bitmap decoded from the expected
		// resource.
		assertTrue(shadowOf(n.getLargeIcon()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), icon)));
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static ICFirebaseMessagingService service() {
		return Robolectric.buildService(ICFirebaseMessagingService.class).create().get();
	}

	/**
	 * Makes up to tries attempts 50 ms apart, idling the main looper before each search of all
	 * captured log text; 20 tries is about one second.
	 */
	private static boolean awaitLog(String message, int tries) throws Exception {
		for (int i = 0; i < tries; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowLog.getLogs().toString().contains(message))
				return true;
		}
		return false;
	}
}
