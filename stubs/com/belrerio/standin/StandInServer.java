/*
 * Stand-in for the servers the app talks to and that can't be had here: the vendor's HTTP API
 * (network/ApiService), its OSS object store and the third-party web APIs ApiService names. It is
 * not any of them: it has no per-endpoint logic and makes up no data. It starts the MQTT broker's
 * stand-in (StandInBroker) beside it.
 *
 * It listens on this machine only (https on 443, http on 80), on the loopback address that the
 * JVM hosts file (-Djdk.net.hosts.file) gives the app's host names; that file and a trust store
 * holding this server's certificate (-Djavax.net.ssl.trustStore) are the setting that points the
 * app at it; see the README.
 *
 * Answers, from the data folder DATA named by mema.standin.data when the request comes (a test may
 * point it elsewhere): for a request path P (query left out), the file DATA/P is sent as it is (a GPX, a FIT
 * file, a third-party JSON reply); else DATA/P.json is sent as the data of the envelope the app's
 * observers read, {"status":S,"msg":"","data":...}, with S read from DATA/P.status (200 if that is
 * absent); else an empty success envelope. Every request is kept: a line in RECEIVED/requests.log
 * and its body in RECEIVED/<n>-<last path segment>.
 */
package com.belrerio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static StandInServer running;

    private final File received;
    private final AtomicInteger count = new AtomicInteger();
    private HttpsServer https;
    private HttpServer http;

    private StandInServer(File received) {
        this.received = received;
    }

    /**
     * Starts the stand-in once per JVM with the folder and key store named by the system properties
     * mema.standin.received and mema.standin.keystore (password mema.standin.password).
     */
    public static synchronized StandInServer start() throws Exception {
        // once per JVM, also where another class loader (Robolectric's sandbox) holds another copy of this class
        if (running == null && System.getProperty("mema.standin.running") == null) {
            StandInServer s = new StandInServer(new File(System.getProperty("mema.standin.received")));
            s.listen(new File(System.getProperty("mema.standin.keystore")),
                    System.getProperty("mema.standin.password", "standin").toCharArray());
            running = s;
            System.setProperty("mema.standin.running", "true");
        }
        return running;
    }

    public File getReceived() {
        return received;
    }

    private void listen(File keystore, char[] password) throws Exception {
        received.mkdirs();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getLoopbackAddress();
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            for (String line : Files.readAllLines(new File(hosts).toPath())) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    local = InetAddress.getByName(line.trim().split("\\s+")[0]);
                    break;
                }
            }
        }
        https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress(local, 80), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        StandInBroker.start(local);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            int n = count.incrementAndGet();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Files.write(new File(received, n + "-" + (name.isEmpty() ? "root" : name)).toPath(), body);
            String line = n + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI() + " " + body.length + "\n";
            synchronized (this) {
                Files.write(new File(received, "requests.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            }
            File data = new File(System.getProperty("mema.standin.data"));
            File raw = new File(data, path);
            File json = new File(data, path + ".json");
            File status = new File(data, path + ".status");
            byte[] reply;
            String type = "application/json; charset=utf-8";
            if (raw.isFile()) {
                reply = Files.readAllBytes(raw.toPath());
                type = "application/octet-stream";
            } else {
                String d = json.isFile() ? new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).trim() : "null";
                String s = status.isFile() ? new String(Files.readAllBytes(status.toPath()), StandardCharsets.UTF_8).trim() : "200";
                reply = ("{\"status\":" + s + ",\"msg\":\"\",\"data\":" + d + "}").getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        } finally {
            ex.close();
        }
    }
}
