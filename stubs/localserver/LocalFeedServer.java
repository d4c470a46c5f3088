// Stand-in for the app's own servers (root feed and config, section feeds, article feeds, polls,
// comments, login and analytics endpoints), which can't be had: a small local HTTP server on
// 127.0.0.1 that serves the files of the folder it is given, with a feed server's cache headers,
// and keeps what is posted to it.
// The app reaches it through its URL strings (R.string.rootFeedUrl and the URLs in the root feed).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class LocalFeedServer {

    /** One request body that was posted (or put) to the server. */
    public static class Posted {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Posted(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * The cache headers of each file a GET is answered with, as feed servers send them: the answer
     * may be kept for a week but is stale at once, so a client reads it again while online (showing
     * its kept copy meanwhile) and still has that copy offline.
     */
    private static final String CACHE_CONTROL = "max-age=0, stale-while-revalidate=604800";

    private final File root;
    private final HttpServer server;
    private final List<Posted> posted = Collections.synchronizedList(new ArrayList<>());

    /** Serves the files under root on 127.0.0.1 at the given port (0 picks a free one). */
    public LocalFeedServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public LocalFeedServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, without a trailing slash: http://127.0.0.1:PORT */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** What was posted so far, oldest first. */
    public List<Posted> getPosted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("POST".equals(method) || "PUT".equals(method)) {
                posted.add(new Posted(method, path, exchange.getRequestURI().getRawQuery(), body));
            }
            File file = resolve(path);
            if (file != null && file.isFile()) {
                byte[] data = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                if ("GET".equals(method)) exchange.getResponseHeaders().set("Cache-Control", CACHE_CONTROL);
                send(exchange, HttpURLConnection.HTTP_OK, data);
            } else if ("POST".equals(method) || "PUT".equals(method)) {
                // A post to a path with no file is kept and answered with an empty JSON object.
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, HttpURLConnection.HTTP_OK, "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, ("no file at " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The file for a request path; a folder gives its index.json. Paths outside root give null. */
    private File resolve(String path) throws IOException {
        File file = new File(root, path.startsWith("/") ? path.substring(1) : path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath())) {
            return null;
        }
        return file.isDirectory() ? new File(file, "index.json") : file;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** java localserver.LocalFeedServer FOLDER [PORT]: serves FOLDER until stopped. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/feeds");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        LocalFeedServer s = new LocalFeedServer(folder, port).start();
        System.out.println("serving " + folder + " at " + s.getBaseUrl());
    }
}
