package com.quadazo.peepostickers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in API of stubs/api on 127.0.0.1:8765, and waiting on the main looper. */
public final class TestApi {
    public static final String URL = "http://127.0.0.1:8765/";
    private static Process server;

    private TestApi() {}

    /** Starts stubs/api/ApiServer.java once for the whole run, unless one already answers. */
    public static synchronized void start() throws Exception {
        if (server != null || answers()) return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/api/ApiServer.java", "8765")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("ApiServer listening")) { }
        if (line == null) throw new IllegalStateException("stand-in API did not start");
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + "ping.txt").openConnection();
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
