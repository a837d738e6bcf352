/*
 * Test HTTPS server. The constructor runs the JDK's keytool to create a one-day RSA key pair for
 * localhost in a temporary PKCS12 store, loads that store, and builds one TLS context that uses
 * the key both to serve and to trust. The context's socket factory becomes the JVM-wide default
 * for HttpsURLConnection, so the SDK's connections accept this server's certificate. Each request
 * URI is recorded in requests and answered with body, which a test may change at any time; close
 * stops the server at once.
 */
package com.privotec.publishingsdk.core;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS server on the loopback address with a throw-away certificate for localhost, which the test's
 * connections trust. It answers every request with the current body.
 */
public class LoopbackHttpsServer implements AutoCloseable {
    /**
     * volatile, so a change made on the test thread is seen by the server's handler thread.
     */
    public volatile String body = "{}";
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpsServer mServer;

    public LoopbackHttpsServer() throws Exception {
        File store = File.createTempFile("loopback", ".p12");
        // createTempFile only reserves a unique name; the empty file is removed so that keytool
        // writes a new store at that path.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "localhost", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means no store was written, so construction stops here.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        // The file is no longer needed once its keys are in memory.
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the self-signed certificate is trusted.
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Affects every HttpsURLConnection created later in the JVM, not only connections to this
        // server.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        mServer = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        mServer.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // body is read once per request, so one answer stays whole even if a test changes the
            // field meanwhile.
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
    }

    public String domain() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
