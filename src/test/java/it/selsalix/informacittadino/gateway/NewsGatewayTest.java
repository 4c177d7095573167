package it.selsalix.informacittadino.gateway;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.locale.LocaleUpdater;
import it.selsalix.informacittadino.server.StubServer;
import it.selsalix.informacittadino.settings.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsGatewayTest
{
    private final StubServer server = new StubServer(new File("stubs/server/data"), 8765);

    @Before
    public void startServer() throws Exception
    {
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void synchronousRefetchKeepsTheArchivedAlerts()
    {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        settings.setString("newsUrl", "http://localhost:8765/news.json");
        Database database = new Database(context);
        NewsGateway gateway = new NewsGateway(new JsonClient(context), settings, database, new LocaleUpdater(settings));
        final List<Object> answers = new ArrayList<>();
        OnFetchedNewsListener listener = new OnFetchedNewsListener()
        {
            @Override
            public void onFetchedNewsSuccess(List<News> fetchedNews)
            {
                answers.add(fetchedNews.size());
            }

            @Override
            public void onError(int whatError)
            {
                answers.add("error " + whatError);
            }
        };

        gateway.fetchAllNewsSynch(listener);
        database.archiveNewAlerts();
        gateway.fetchAllNewsSynch(listener);

        assertEquals("[4, 4]", answers.toString());
        assertEquals(0, database.count("new_alerts"));
        assertEquals("Allerta meteo", database.getList("old_alerts").get(1).getTitle());
    }
}
