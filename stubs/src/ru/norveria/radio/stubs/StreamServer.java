package ru.norveria.radio.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the stream.example server: serves the files of a folder over HTTPS on port 443
 * with the self-signed certificate in stubs/stream.example.p12. stubs/hosts maps stream.example
 * to this machine, so the app's fixed URLs reach it. A missing file answers 404.
 */
public final class StreamServer {
    /** The folder that the start serves: edit its JSON files to change what the app shows. */
    public static final Path STUBS_FOLDER = Paths.get("stubs", "stream.example");

    private static HttpsServer server;
    private static volatile Path root;

    private StreamServer() {
    }

    /** Serves the files under folder from now on, starting the server on first use. */
    public static synchronized void serve(Path folder) throws Exception {
        root = folder;
        if (server != null) {
            return;
        }
        char[] password = "stream".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stream.example.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }
}
