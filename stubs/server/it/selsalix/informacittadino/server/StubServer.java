// Stand-in for the app's server (settings, news, info archive, push registration, login): a JDK HttpServer on 127.0.0.1.
package it.selsalix.informacittadino.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a data folder over HTTP on the loopback address. Every GET returns the file under the
 * request path, choosing a name_lang variant when a lang query names an existing one, and answers
 * 404 when there is no such file. Any other method on /push/register appends the form's token to
 * tokens.txt. All remaining requests check username and password against users.json by regex,
 * answering 401 or 200 with a random session cookie. start must run before stop, which uses the
 * server that start creates.
 */
public class StubServer implements HttpHandler
{
    private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    private final File folder;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public StubServer(File dataFolder, int port)
    {
        this.folder = dataFolder;
        this.port = port;
    }

    /** Arguments: the data folder (default stubs/server/data) and the port (default 8765). */
    public static void main(String[] args) throws IOException
    {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new StubServer(folder, port).start();
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port);
    }

    public void start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET"))
                sendFile(exchange, path, params(exchange.getRequestURI().getRawQuery()).get("lang"));
            else if (path.equals("/push/register"))
            {
                register(form(exchange).get("token"));
                send(exchange, 200, "{}");
            }
            else
                login(exchange, form(exchange));
        }
        finally
        {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, String path, String lang) throws IOException
    {
        File file = new File(folder, path);
        File localized = new File(file.getParentFile(), file.getName().replaceFirst("(\\.[^.]*)?$", "_" + lang + "$1"));
        if (lang != null && localized.isFile())
            file = localized;
        if (!file.isFile())
        {
            send(exchange, 404, "{\"error\": \"not found\"}");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private synchronized void register(String token) throws IOException
    {
        try (Writer out = new FileWriter(new File(folder, "tokens.txt"), true))
        {
            out.write(token + "\n");
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException
    {
        String user = null;
        File users = new File(folder, "users.json");
        if (params.containsKey("username") && users.isFile())
            user = field(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8),
                    Pattern.quote(params.get("username")), "\\{([^}]*)\\}");
        String password = user == null ? null : field(user, "password", STRING);
        if (password == null || !password.equals(params.get("password")))
        {
            send(exchange, 401, "{\"error\": \"wrong username or password\"}");
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + new BigInteger(128, random).toString(16) + "; Path=/");
        String name = field(user, "name", STRING);
        send(exchange, 200, "{\"name\": \"" + (name == null ? "" : name) + "\"}");
    }

    /** Reads users.json without a JSON library, so that this file runs alone. */
    private static String field(String json, String key, String valuePattern)
    {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*" + valuePattern).matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException
    {
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return params(body.hasNext() ? body.next() : null);
    }

    private static Map<String, String> params(String text) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        Matcher m = Pattern.compile("([^&=]+)=?([^&]*)").matcher(text == null ? "" : text);
        while (m.find())
            params.put(URLDecoder.decode(m.group(1), "UTF-8"), URLDecoder.decode(m.group(2), "UTF-8"));
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException
    {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
