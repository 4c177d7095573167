/*
 * Checks that a second synchronous fetch keeps alerts archived between fetches. The test is its
 * own listener: each success appends the fetched list size and each error appends "e" and its
 * code. The answers string therefore records the sequence of callbacks.
 */
package it.selsalix.informacittadino.gateway;

import static org.junit.Assert.assertEquals;
import android.content.Context;
import it.selsalix.informacittadino.entity.*;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.locale.LocaleUpdater;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NewsGatewayTest implements OnFetchedNewsListener {
	private String answers = "";

	@Override
	public void onFetchedNewsSuccess(List<News> fetchedNews) {
		answers += fetchedNews.size();
	}

	@Override
	public void onError(int whatError) {
		answers += "e" + whatError;
	}

	@Test
	public void synchronousRefetchKeepsTheArchivedAlerts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings settings = new Settings(context);
		settings.setString("newsUrl", "http://localhost:8765/news.json");
		Database database = new Database(context);
		NewsGateway gateway = new NewsGateway(new JsonClient(context), settings, database, new LocaleUpdater(settings));
		StubServer server = new StubServer(new File("stubs/server/data"), 8765);
		server.start();
		try {
			gateway.fetchAllNewsSynch(this);
			database.archiveNewAlerts();
			gateway.fetchAllNewsSynch(this);
		} finally {
			server.stop();
		}
		// "44" means both fetches returned four items and no error was reported.
		assertEquals("44", answers);
		// After the refetch, the alert archived in between stays in old_alerts.
		assertEquals("Allerta meteo", database.getList("old_alerts").get(1).getTitle());
	}
}
