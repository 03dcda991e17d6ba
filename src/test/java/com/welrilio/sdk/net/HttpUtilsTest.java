/*
 * Tests HttpUtils against a local HttpServer that echoes the method, raw query and body, so each
 * result shows exactly what was sent. Every test gets a fresh server on a free port and the same
 * two params, one with a space to check form encoding.
 */
package com.welrilio.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer server;
    private String base;
    /**
     * Insertion order keeps the encoded params predictable as a=1&b=x+y.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Answers "/echo" with 200 and "METHOD query body", any other path with 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A POST without a query has a null raw query, echoed as the text null, e.g. POST null
            // a=1&b=x+y.
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count, which getContentLength is checked
            // against.
            exchange.sendResponseHeaders("/echo".equals(exchange.getRequestURI().getPath()) ? 200 : 404, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Port 0 in create let the system pick a free port, read back here to build base.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        params.put("a", "1");
        params.put("b", "x y");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsTheFormAndReturnsTheBody() {
        assertEquals("POST null a=1&b=x+y", HttpUtils.httpPost("test", base + "/echo", params));
        assertTrue(lastLog().contains("result:[POST null a=1&b=x+y]"));
    }

    @Test
    public void getSendsTheQueryAndReturnsTheBody() {
        // The params go in the query and the body is empty, which leaves the trailing space.
        assertEquals("GET a=1&b=x+y ", HttpUtils.httpGet("test", base + "/echo", params));
    }

    @Test
    public void contentLengthOfTheResource() {
        // GET null plus a space is 9 bytes, the length this resource declares.
        assertEquals("GET null ".length(), HttpUtils.getContentLength(base + "/echo"));
    }

    @Test
    public void otherStatusesAndFailuresGiveNullOrZero() {
        assertNull(HttpUtils.httpPost("test", base + "/missing", params));
        assertTrue(lastLog().contains("the response code is 404"));
        assertNull(HttpUtils.httpGet("test", base + "/missing", null));
        // With the server stopped every connection fails, and each call returns null or 0 instead
        // of throwing.
        server.stop(0);
        assertNull(HttpUtils.httpPost("test", base + "/echo", params));
        assertNull(HttpUtils.httpGet("test", base + "/echo", params));
        assertEquals(0, HttpUtils.getContentLength(base + "/echo"));
    }

    @Test
    public void buildQuerySkipsEmptyPairsAndEncodes() throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("", "1");
        map.put("empty", "");
        map.put("none", null);
        map.put("k&", "v=1");
        map.put("c", "x y");
        assertEquals("k%26=v%3D1&c=x+y", HttpUtils.buildQuery(map, "UTF-8"));
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WelrilioSdk");
        return logs.get(logs.size() - 1).msg;
    }
}
