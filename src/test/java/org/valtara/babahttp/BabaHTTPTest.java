/*
 * Checks BabaHTTP.request against a loopback HttpServer that is started before each test and
 * stopped after it. Each call passes a method, a URL, a user agent, a content type, a
 * CRLF-separated block of extra headers, a body and a final 5. The tests read status, bytes and
 * error from the KResponse to pin down three things: which headers arrive, that 4xx answers keep
 * their body with no error, and what an unparsable URL gives.
 */
package org.valtara.babahttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BabaHTTPTest {
    private HttpServer server;
    private String base;

    // /echo answers 200 with the method, the headers that BabaHTTP sets and the body;
    // /bad answers 400 with a body, /missing 404 with none.
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Fields are joined with single spaces, and getFirst gives null for an absent header,
            // which prints as "null". An empty body leaves a trailing space, as in "GET
            // Valtara/1.0 application/json valtara ".
            String text = exchange.getRequestMethod()
                    + " " + exchange.getRequestHeaders().getFirst("User-Agent")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Game")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/bad", exchange -> {
            exchange.sendResponseHeaders(400, 3);
            exchange.getResponseBody().write("bad".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer to send no body at all.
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

    private static String text(BabaHTTP.KResponse response) {
        return new String(response.bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void getSendsUserAgentAndExtraHeadersThatReplaceContentType() {
        // The nocolon line has no colon and must not break the request. The later Content-Type
        // line wins over the text/plain argument, so the echo shows application/json.
        BabaHTTP.KResponse response = BabaHTTP.request("GET", base + "/echo", "Valtara/1.0",
                "text/plain", "X-Game: valtara\r\nnocolon\r\nContent-Type: application/json", null, 5);

        assertEquals(200, response.status);
        assertEquals("GET Valtara/1.0 application/json valtara ", text(response));
        assertNull(response.error);
    }

    @Test
    public void postSendsTheBody() {
        BabaHTTP.KResponse response = BabaHTTP.request("POST", base + "/echo", null,
                "text/plain", null, "save=1".getBytes(StandardCharsets.UTF_8), 5);

        // With a null agent the server sees the JDK's default agent, Java/ plus the runtime
        // version, so a null agent leaves that default in place.
        assertEquals("POST Java/" + System.getProperty("java.version") + " text/plain null save=1",
                text(response));
    }

    @Test
    public void errorStatusesKeepTheirStatusAndBody() {
        BabaHTTP.KResponse bad = BabaHTTP.request("GET", base + "/bad", null, null, null, null, 5);
        assertEquals(400, bad.status);
        assertEquals("bad", text(bad));
        assertNull(bad.error);

        BabaHTTP.KResponse missing = BabaHTTP.request("GET", base + "/missing", null, null, null, null, 5);
        assertEquals(404, missing.status);
        // A missing body comes back as an empty array, not null.
        assertArrayEquals(new byte[0], missing.bytes);
        assertNull(missing.error);
    }

    @Test
    public void malformedUrlGivesStatusZeroAndAMessage() {
        // A URL without a scheme fails before any answer, giving status 0, empty bytes and a
        // non-null error.
        BabaHTTP.KResponse response = BabaHTTP.request("GET", "no scheme", null, null, null, null, 5);

        assertEquals(0, response.status);
        assertArrayEquals(new byte[0], response.bytes);
        assertNotNull(response.error);
    }
}
