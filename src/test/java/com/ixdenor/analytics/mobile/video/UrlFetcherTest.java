/*
 * Each test gets a fresh JDK HttpServer on a free loopback port with two paths: /config answers
 * 200 with a two-line body, and /missing answers 404 with none. fetchUrl must return the whole
 * body, newline included. It must return an empty result both for the 404 and for a port nothing
 * listens on.
 */
package com.ixdenor.analytics.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixdenor.analytics.mobile.cha.base.functional.Optional;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J28: UrlFetcher against a small HTTP server on this machine. */
public class UrlFetcherTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base reads the real one back once bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            byte[] body = "{\"enabled\":true}\nsecond line".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchGivesTheBodyOrNothing() throws Exception {
        Optional<String> body = UrlFetcher.fetchUrl(base + "/config");
        assertEquals("{\"enabled\":true}\nsecond line", body.get());

        assertFalse(UrlFetcher.fetchUrl(base + "/missing").isPresent());

        int closedPort;
        // Binding and then closing a socket yields a port that normally has no listener, so the
        // fetch fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(UrlFetcher.fetchUrl("http://127.0.0.1:" + closedPort + "/config").isPresent());
    }
}
