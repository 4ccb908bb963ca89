package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the SDK status server that TgStatusManager asks at
 * http://api.service.example/SdkEnable?channel=&appName=&packageName=. It listens on a loopback
 * port; the app's request reaches it through the JVM's proxy setting, http.proxyHost=127.0.0.1
 * and http.proxyPort=its port, with the code's URL unchanged. It answers {"status":1} when the
 * packageName is one it was started with, {"status":0} for any other, and 404 for any other path.
 *
 * Run alone: java stubs.SdkStatusServer PORT PACKAGE...
 */
public class SdkStatusServer implements HttpHandler {
    private final HttpServer server;
    private final Set<String> enabledPackages;
    private volatile String lastQuery;

    public SdkStatusServer(int port, String... enabledPackages) throws IOException {
        this.enabledPackages = new HashSet<>(Arrays.asList(enabledPackages));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's plain-HTTP requests at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** The query of the last status request, or null before the first. */
    public String getLastQuery() {
        return lastQuery;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        if (!"/SdkEnable".equals(uri.getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String packageName = null;
        String query = uri.getRawQuery();
        lastQuery = query;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("packageName")) {
                packageName = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        int status = enabledPackages.contains(packageName) ? 1 : 0;
        byte[] body = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkStatusServer server = new SdkStatusServer(Integer.parseInt(args[0]),
                Arrays.copyOfRange(args, 1, args.length));
        System.out.println("SDK status stand-in on 127.0.0.1:" + server.getPort());
    }
}
