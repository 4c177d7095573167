/*
 * Checks JsonClient against a stub server that records each request's headers in seen. The test is
 * both the JSON and the raw listener, and every callback stores into answer. await runs the main
 * looper for up to 100 rounds of 50 ms, then returns the answer and clears it. sent fetches
 * news.json synchronously or asynchronously and returns one header from that request.
 */
package it.selsalix.informacittadino.http;

import static org.junit.Assert.*;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.*;
import cz.msebera.android.httpclient.Header;
import it.selsalix.informacittadino.server.StubServer;
import java.io.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JsonClientTest implements OnJsonResponseListener, OnHttpResponseListener {
    private static final String URL = "http://localhost:8765/";
    private final JsonClient client = new JsonClient(RuntimeEnvironment.getApplication());
    private Object answer;
    /**
     * This is volatile because the server thread writes it and the test thread reads it.
     */
    private volatile Headers seen;
    private final StubServer server = new StubServer(new File("stubs/server/data"), 8765) {
        public void handle(HttpExchange exchange) throws IOException {
            seen = exchange.getRequestHeaders();
            super.handle(exchange);
        }
    };

    @Before
    public void startServer() throws IOException {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void answersReachTheListenerAndBothClientsShareCookiesAndHeaders() throws Exception {
        client.post(URL + "login", new RequestParams("username", "mario", "password", "wrong"), this, false);
        // onFailure joins the status and the body: 401 followed by the JSON error.
        assertEquals("401{\"error\":\"wrong username or password\"}", await());
        client.post(URL + "login", new RequestParams("username", "mario", "password", "dorgali"), this, true);
        assertEquals("{\"name\":\"Mario Rossi\"}", await().toString());
        // The cookie set by the synchronous login is sent on an asynchronous request, so the two
        // modes share cookies.
        assertEquals("session=" + client.getCookies().get(0).getValue(), sent("Cookie", false));
        client.rawGet(URL + "register.html", this);
        assertTrue(new String((byte[]) await()).startsWith("<!DOCTYPE html>"));
        client.addHeader("X-Test", "1");
        // A header added once reaches both synchronous and asynchronous requests, and removing it
        // drops it from both.
        assertEquals("1", sent("X-Test", true));
        assertEquals("1", sent("X-Test", false));
        client.removeHeader("X-Test");
        assertNull(sent("X-Test", true));
        assertNull(sent("X-Test", false));
    }

    private String sent(String header, boolean sync) throws InterruptedException {
        client.get(URL + "news.json", this, sync);
        assertTrue(await() instanceof JSONObject);
        // seen holds the headers of the news.json request just awaited, and getFirst returns null
        // for a header that is absent.
        return seen.getFirst(header);
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 100 && answer == null; i++, Thread.sleep(50))
            ShadowLooper.idleMainLooper();
        Object result = answer;
        // Clearing the answer makes the next await wait for a fresh callback.
        answer = null;
        return result;
    }

    public void onSuccess(int status, JSONObject json, Header[] headers) {
        answer = json;
    }

    public void onFailure(int status, String body) {
        answer = status + body;
    }

    public void onSuccess(int status, byte[] body) {
        answer = body;
    }
}
