package com.belravan.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {

    private HttpServer server;
    private String base;

    private void handle(String path, final String location) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                if (location != null) {
                    x.getResponseHeaders().set("Location", location);
                }
                x.sendResponseHeaders(location == null ? 200 : 302, 1);
                x.getResponseBody().write(location == null ? 'B' : 'R');
                x.close();
            }
        });
    }

    @Before
    public void start() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        handle("/a", "b?x=1");
        handle("/b", null);
        handle("/abs", base + "b");
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void follows302ToRelativeAndAbsoluteLocations() throws IOException {
        HttpClient c = new HttpClient(base + "a");
        c.setFollow302(true);
        assertEquals(base + "a", c.getURL());
        assertEquals(200, c.getResponseCode());
        assertEquals(base + "b?x=1", c.getURL());
        assertEquals('B', c.openInputStream().read());
        c.close();
        c = new HttpClient(base + "abs");
        c.setFollow302(true);
        assertEquals('B', c.openInputStream().read());
        assertEquals(base + "b", c.getURL());
        c.close();
    }

    @Test
    public void leaves302AloneWithoutFollow() throws IOException {
        HttpClient c = new HttpClient(base + "a");
        assertEquals(302, c.getResponseCode());
        assertEquals(base + "a", c.getURL());
        c.close();
    }
}
