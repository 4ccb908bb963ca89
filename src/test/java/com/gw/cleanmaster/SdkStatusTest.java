/*
 * Checks how TgStatusManager asks a local SdkStatusServer for the SDK status and what it keeps in
 * the appConfig preferences. Three of the four tests first let the request made at app start store
 * tglastt and then clear the preferences, so that only the test's own request is seen. A
 * SdkStatusServer is then started with the packages it should report as enabled, and HTTP requests
 * are routed through it. The server sits in a field so that stopServer shuts it down after each
 * test, even when a test replaces it partway through.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.gw.cleanmaster.manager.TgStatusManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.SdkStatusServer;

public class SdkStatusTest extends AppHost {
    /**
     * Null unless a test started a SdkStatusServer, which is why stopServer checks it first.
     */
    private SdkStatusServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("appConfig", 0);
    }

    /** Lets the App start's own request finish, then forgets what it stored. */
    private static void clearStartRequest() throws Exception {
        // tglastt is written once a status request succeeds, so its presence marks the start
        // request as done; clearing any earlier would let that late answer refill the preferences.
        waitFor(() -> prefs().contains("tglastt"));
        prefs().edit().clear().commit();
    }

    /** Asks a fresh stand-in with nothing stored. */
    private TgStatusManager askStandIn(String... enabledPackages) throws Exception {
        clearStartRequest();
        // Port 0 lets the system pick a free port.
        server = new SdkStatusServer(0, enabledPackages);
        // Routes the manager's HTTP requests through this server, so they reach it and not the
        // network.
        server.useAsProxy();
        TgStatusManager manager = TgStatusManager.getInstance(app());
        manager.checkAndRequest();
        waitFor(() -> prefs().contains("tglastt"));
        return manager;
    }

    @Test
    public void enabledPackageStoresStatusOneWithTheTimeOfSuccess() throws Exception {
        long before = System.currentTimeMillis();
        TgStatusManager manager = askStandIn("com.gw.cleanmaster");
        assertTrue(manager.isEnabled());
        // A stored time no earlier than the moment before the request shows that it is the time of
        // this success and not an older value.
        assertTrue(prefs().getLong("tglastt", 0) >= before);
        // The query carries the manifest channel, the URL-encoded app label and the package name.
        assertEquals("channel=gw90029&appName=%E5%86%85%E5%AD%98%E6%B8%85%E7%90%86&packageName=com.gw.cleanmaster",
                server.getLastQuery());
    }

    @Test
    public void otherPackageStoresStatusZeroAndIsNotAskedAgainWithin24Hours() throws Exception {
        TgStatusManager manager = askStandIn("com.other.app");
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs().getInt("tgcurstatus", -1));
        assertFalse(manager.isEnabled());

        // The new server would enable this package, but an answer was stored moments ago, so
        // checkAndRequest must not ask again within 24 hours.
        server.stop();
        server = new SdkStatusServer(0, "com.gw.cleanmaster");
        server.useAsProxy();
        manager.checkAndRequest();
        // The sleep gives any request time to arrive before the test checks that none did.
        Thread.sleep(300);
        assertNull(server.getLastQuery());
        assertFalse(manager.isEnabled());
    }

    @Test
    public void failedRequestsAreTriedFiveTimesAndStoreNothing() throws Exception {
        clearStartRequest();
        AtomicInteger asked = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            // Status 500 with length -1 sends no body, so every attempt fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Points the HTTP proxy port at the failing server so that the manager's attempts
            // reach it.
            System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
            TgStatusManager.getInstance(app()).checkAndRequest();
            // Once the fifth attempt arrives, the extra sleep shows that no sixth one follows.
            waitFor(() -> asked.get() == 5);
            Thread.sleep(300);
            assertEquals(5, asked.get());
            assertFalse(prefs().contains("tglastt"));
            assertFalse(prefs().contains("tgcurstatus"));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void notFoundCountsAsStatusOne() throws Exception {
        // A server with no enabled packages; httpGet is expected to turn its not-found reply for
        // an unknown path into a status-1 JSON body.
        server = new SdkStatusServer(0);
        server.useAsProxy();
        assertEquals("{\"status\":1}", TgStatusManager.httpGet("http://api.service.example/Other"));
    }
}
