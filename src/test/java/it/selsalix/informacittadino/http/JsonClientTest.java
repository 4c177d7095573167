package it.selsalix.informacittadino.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonClientTest
{
    private static final File DATA = new File("stubs/server/data");

    private final Context context = RuntimeEnvironment.getApplication();
    private final JsonClient client = new JsonClient(context);
    private final String baseUrl = context.getString(R.string.base_url);
    private final StubServer server = new StubServer(DATA, 8765);
    /** Answers with the X-Test and Cookie headers of the request. */
    private HttpServer echo;
    private String echoUrl;

    @Before
    public void setUp() throws IOException
    {
        server.start();
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body = ("{\"test\": \"" + exchange.getRequestHeaders().getFirst("X-Test") + "\", \"cookie\": \""
                        + exchange.getRequestHeaders().getFirst("Cookie") + "\"}").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        echo.start();
        echoUrl = "http://localhost:" + echo.getAddress().getPort() + "/";
    }

    @After
    public void tearDown()
    {
        echo.stop(0);
        server.stop();
    }

    @Test
    public void getAndPostAnswerTheListenerAndBothClientsShareTheSessionCookie() throws Exception
    {
        Answer news = new Answer();
        client.get(baseUrl + "/news.json", news, false);
        assertEquals(4, news.await().json.getJSONArray("news").length());

        Answer login = new Answer();
        client.post(baseUrl + "/login", credentials("dorgali"), login, true);
        assertEquals("Mario Rossi", login.json.getString("name"));
        Cookie session = client.getCookies().get(0);
        assertEquals("session", session.getName());

        assertEquals("session=" + session.getValue(), echo(false).getString("cookie"));
    }

    @Test
    public void headerGoesWithBothClientsUntilRemoved() throws Exception
    {
        client.addHeader("X-Test", "1");
        assertEquals("1", echo(true).getString("test"));
        assertEquals("1", echo(false).getString("test"));

        client.removeHeader("X-Test");
        assertEquals("null", echo(true).getString("test"));
        assertEquals("null", echo(false).getString("test"));
    }

    @Test
    public void rawGetHandsOverTheBytes() throws Exception
    {
        final byte[][] body = new byte[1][];
        client.rawGet(baseUrl + "/register.html", new OnHttpResponseListener()
        {
            @Override
            public void onSuccess(int status, byte[] bytes)
            {
                body[0] = bytes;
            }
        });
        for (int i = 0; i < 200 && body[0] == null; i++)
            idle();
        assertArrayEquals(Files.readAllBytes(new File(DATA, "register.html").toPath()), body[0]);
    }

    @Test
    public void errorStatusReachesOnFailureWithItsBody() throws Exception
    {
        Answer login = new Answer();
        client.post(baseUrl + "/login", credentials("wrong"), login, false);

        assertEquals(401, login.await().status);
        assertTrue(login.body.contains("wrong username or password"));
    }

    @Test
    public void successThatIsNotJsonIsAFailureWithItsStatus()
    {
        Answer page = new Answer();
        client.get(baseUrl + "/register.html", page, true);

        assertEquals(200, page.status);
        assertTrue(page.body.startsWith("<!DOCTYPE html>"));
    }

    private JSONObject echo(boolean sync) throws InterruptedException
    {
        Answer answer = new Answer();
        client.get(echoUrl, answer, sync);
        return answer.await().json;
    }

    private static RequestParams credentials(String password)
    {
        RequestParams params = new RequestParams("username", "mario");
        params.put("password", password);
        return params;
    }

    private static void idle() throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    private static class Answer implements OnJsonResponseListener
    {
        volatile int status = -1;
        JSONObject json;
        String body;

        @Override
        public void onSuccess(int status, JSONObject response, Header[] headers)
        {
            json = response;
            this.status = status;
        }

        @Override
        public void onFailure(int status, String body)
        {
            this.body = body;
            this.status = status;
        }

        Answer await() throws InterruptedException
        {
            for (int i = 0; i < 200 && status == -1; i++)
                idle();
            return this;
        }
    }
}
