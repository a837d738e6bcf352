/*
 * Robolectric tests of HttpConnector against a plain-HTTP server from the JDK on a free loopback
 * port. setUp starts a server that stores each request body and answers every path with the bytes
 * of "pack"; tearDown stops that server and the SDK. One test posts JSON and compares the bytes
 * received; the other downloads a relative path into a cache folder.
 */
package com.privotec.publishingsdk.core;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {
    /**
     * Thread-safe list, because the server's handler thread adds to it while the test thread
     * reads.
     */
    private final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
    private HttpServer server;
    private String domain;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; domain is read back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(exchange.getRequestBody().readAllBytes());
            byte[] bytes = "pack".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        domain = "localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        stop();
    }

    @Test
    public void postedJsonGoesAsUtf8() {
        // Holds non-ASCII characters, so the byte comparison fails if the post is encoded as
        // anything other than UTF-8.
        String json = "{\"player\": \"Zoë ✓\"}";
        // A full URL is passed here with a null domain; 200 is the status the handler always
        // sends.
        assertEquals(200, new HttpConnector(null).postData("http://" + domain + "/validate", json));
        assertArrayEquals(json.getBytes(UTF_8), bodies.get(0));
    }

    @Test
    public void aRelativeFileComesFromTheDomain() throws Exception {
        setup("{" + GLOBAL + "}", activity(), new Recorder().as(StartupDelegate.class)); // the connector logs through the running SDK
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "packs");
        folder.mkdirs();
        // Gives Robolectric's StatFs shadow figures for this folder, so any free-space query on it
        // returns them.
        ShadowStatFs.registerStats(folder, 100, 100, 100);
        // The leading-slash path is joined to the connector's domain, and the file is expected in
        // the folder under its last path segment.
        assertTrue(new HttpConnector(domain).startDownload("/packs/level1.zip", folder.getPath()));
        assertEquals("pack", new String(Files.readAllBytes(new File(folder, "level1.zip").toPath()), UTF_8));
    }
}
