/*
 * Runs a LocalFeedServer on port 8089 over a new temporary folder and serves whatever file sits at
 * a request's path. A test arranges a reply by writing JSON at the path part of an endpoint URL.
 * POSTed bodies are recorded for inspection, and the server is closed through try-with-resources.
 */
package com.login.nativesso;

import android.os.Looper;

import com.ixvevel.np.shared.AppTests;

import localserver.LocalFeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login server's local stand-in on this machine (port 8089, as R.string.ssoLoginAuthority
 * names it), serving the replies a test arranges as files of a fresh folder.
 */
public class LoginServerEndpoint implements AutoCloseable {
    public static final String URL = "http://127.0.0.1:8089";

    private final File folder;
    private final LocalFeedServer server;

    public LoginServerEndpoint() throws IOException {
        // Each test starts its own server, so no connection is kept to the one before.
        System.setProperty("http.keepAlive", "false");
        folder = Files.createTempDirectory("login-server").toFile();
        server = new LocalFeedServer(folder, 8089).start();
    }

    /** Arranges the reply to a request of the SDK's endpoint url. */
    public void reply(String url, String json) throws IOException {
        // Strips the URL prefix from the endpoint, so the endpoint must begin with exactly that
        // prefix. For example, URL followed by /a/b is served from folder/a/b.
        File file = new File(folder, url.substring(URL.length()));
        AppTests.write(file, json);
    }

    /** The bodies posted so far, each after its path. */
    public List<String> posted() {
        List<String> bodies = new ArrayList<>();
        for (LocalFeedServer.Posted p : server.getPosted()) {
            bodies.add(p.path + " " + p.bodyText());
        }
        return bodies;
    }

    /** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms give about five seconds, and a timeout returns without error. Idling
        // the main looper each round runs the callbacks that worker threads posted to it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
