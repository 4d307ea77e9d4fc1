package com.quadazo.peepostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.activities.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The branches start-up rests on: stored config against the API's, all or basic downloads, the error paths. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The four files the download test seeds with "[]". packs.json and stickers.json are left out,
     * so the first launch finds files missing.
     */
    private static final String[] LISTED = {"packs_popular", "packs_new", "stickers_popular", "stickers_new"};
    /**
     * Captured when the test instance is built, before any test calls route, so tearDown can
     * restore the selector in use before the swap.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Does nothing when a server was already started in this run or one already answers
        // ping.txt, so calling it before every test is cheap.
        TestApi.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // route replaces the default selector for the whole JVM; without this, a later test would
        // still send one API file to a dead port.
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void storedConfigIsKeptUnlessTheApiVersionIsHigher() throws Exception {
        // An equal version keeps the stored config; it lists nothing, so nothing is downloaded and MainActivity opens.
        String stored = "{\"configs\":[{\"app_id\":\"" + app.getPackageName() + "\",\"version\":1}]}";
        // Version 1 equals the API's config version, as the second half of this test shows when
        // the API's config comes back with version 1.
        write("config_apps.json", stored);
        waitForMain(launch());
        assertEquals(stored, read("config_apps.json"));
        // The kept config has no main_pack_list and lists no files, so jsonApi lacks the key and
        // packs.json is never created.
        assertFalse(CenterApplication.getInstance().jsonApi.has("main_pack_list"));
        assertNull(read("packs.json"));

        // An older stored version is replaced by the API's config.
        write("config_apps.json", stored.replace("\"version\":1", "\"version\":0"));
        waitForMain(launch());
        // The stored file now holds the API's config: version 1 plus a main_pack_list of "packs",
        // and jsonApi matches it.
        JSONObject kept = new JSONObject(read("config_apps.json")).getJSONArray("configs").getJSONObject(0);
        assertEquals(1, kept.getInt("version"));
        assertEquals("packs", kept.getString("main_pack_list"));
        assertEquals("packs", CenterApplication.getInstance().jsonApi.getString("main_pack_list"));
    }

    @Test
    public void downloadsEveryListedFileOnlyWhenOneIsMissing() throws Exception {
        for (String f : LISTED) write(f + ".json", "[]");
        waitForMain(launch());
        // More than 2 characters means more than the empty array "[]" that was seeded. packs.json
        // and stickers.json were missing, so they were fetched, while the four seeded files stay
        // "[]".
        assertTrue(read("packs.json").length() > 2);
        assertTrue(read("stickers.json").length() > 2);
        for (String f : LISTED) assertEquals("[]", read(f + ".json"));

        // An empty file counts as missing: every listed file is downloaded again.
        write("stickers_new.json", "");
        waitForMain(launch());
        // The file name is the assertion message, so a failure names the file that was not
        // downloaded again.
        for (String f : LISTED) assertTrue(f, read(f + ".json").length() > 2);
    }

    @Test
    public void noNetworkShowsTheRetryBoxAndRetryRunsTheCheckAgain() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The shadow now reports a disconnected Wi-Fi network, so the splash should show the
        // data_error box and start nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = launch();
        TestApi.waitFor(() -> splash.findViewById(R.id.data_error).getVisibility() == View.VISIBLE, 10000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Reporting a connected network before clicking retry lets the same splash instance run
        // the check again and reach MainActivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        splash.findViewById(R.id.btn_retry).performClick();
        waitForMain(splash);
    }

    @Test
    public void unreachablePingOrApiShowsTheNoAccessNotice() throws Exception {
        int closed;
        // Binding to port 0 picks a free port. Closing the socket leaves that port with no
        // listener, so a proxy pointed at it refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // try-with-resources closes the 503 server at the end, which makes its accept loop throw
        // and end.
        try (ServerSocket unavailable = answering503()) {
            String notice = app.getString(R.string.splash_noapi_access);
            // The ping does not answer: the retry box and the notice.
            route("ping.txt", closed);
            SplashActivity splash = launch();
            TestApi.waitFor(() -> splash.findViewById(R.id.data_error).getVisibility() == View.VISIBLE, 15000);
            assertEquals(notice, ((TextView) splash.findViewById(R.id.textLoad)).getText().toString());

            // The config cannot be fetched: the notice and the retry box.
            route("config_apps.json", closed);
            SplashActivity noFetch = waitForNotice(launch());
            TestApi.waitFor(() -> noFetch.findViewById(R.id.data_error).getVisibility() == View.VISIBLE, 5000);

            // The config answers 503 and none is stored: the notice stays.
            route("config_apps.json", unavailable.getLocalPort());
            SplashActivity noConfig = waitForNotice(launch());
            // Pumps the looper for a fixed second, so any delayed navigation would have run before
            // the check that nothing was started.
            long end = System.currentTimeMillis() + 1000;
            TestApi.waitFor(() -> System.currentTimeMillis() > end, 5000);
            assertNull(shadowOf(noConfig).getNextStartedActivity());

            // ...and with a stored config the start goes on with it.
            write("config_apps.json", "{\"configs\":[{\"app_id\":\"" + app.getPackageName() + "\",\"version\":3}]}");
            waitForMain(launch());
            assertEquals(3, CenterApplication.getInstance().jsonApi.getInt("version"));
        }
    }

    private static SplashActivity launch() {
        // setup() drives the new activity through create, start and resume, so the start-up work
        // begins before this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void waitForMain(SplashActivity splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes it
        // from the shadow's queue, so a second call would return null.
        TestApi.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    private SplashActivity waitForNotice(SplashActivity splash) throws InterruptedException {
        // Waits for the textoAviso notice itself and checks its text, then returns the splash so
        // callers can go on to check the retry box.
        TextView notice = splash.findViewById(R.id.textoAviso);
        TestApi.waitFor(() -> notice.getVisibility() == View.VISIBLE, 15000);
        assertEquals(app.getString(R.string.splash_noapi_access), notice.getText().toString());
        return splash;
    }

    /** Sends the app's requests for one file of the API through an HTTP proxy on the given local port. */
    private static void route(String file, int port) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().endsWith("/" + file)
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** A local server that answers every request with 503. */
    private static ServerSocket answering503() throws IOException {
        // Bound to loopback with a backlog of 50 on a free port. The caller reads the port from
        // getLocalPort.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts one connection at a time until the socket is closed. The accept that closing
        // interrupts throws an IOException, which is ignored, and the loop then ends.
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    String line;
                    // Reads request lines up to the blank line that ends the headers before it
                    // answers.
                    while ((line = in.readLine()) != null && !line.isEmpty()) { }
                    // The zero Content-Length and Connection: close let the client finish reading
                    // without waiting for a body.
                    s.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }
        });
        // A daemon thread does not keep the JVM alive if the socket is never closed.
        t.setDaemon(true);
        t.start();
        return server;
    }

    private String read(String name) throws IOException {
        File f = new File(app.getFilesDir(), name);
        // Returns null when the file does not exist, which the tests use to mean "not downloaded".
        // An empty file returns "".
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private void write(String name, String text) throws IOException {
        // Overwrites any existing file, so each call sets the file's whole content.
        Files.write(new File(app.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
