// It stands in for the app's API server: a static file server over the data folder beside it.
// Run: java stubs/api/ApiServer.java [port] [dataDir]   (defaults 8765 and stubs/api/data; port 0 picks a free one)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/**
 * Serves files from a data folder over HTTP on the loopback address only: main resolves the
 * folder, through defaultDataDir when no argument names one, and routes every path to handle,
 * which answers GET and HEAD with the file's bytes and a type picked by extension, and gives 404
 * for paths outside the folder or not naming a regular file.
 */
public class ApiServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path root = (args.length > 1 ? Paths.get(args[1]) : defaultDataDir()).toAbsolutePath().normalize();
        if (!Files.isDirectory(root)) {
            System.err.println("ApiServer: no data folder at " + root);
            System.exit(2);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, root));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    /** stubs/api/data under the working directory, else the data folder beside this source file. */
    private static Path defaultDataDir() {
        Path fromCwd = Paths.get("stubs", "api", "data");
        if (Files.isDirectory(fromCwd)) return fromCwd;
        try {
            Path self = Paths.get(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path beside = (Files.isDirectory(self) ? self : self.getParent()).resolve("data");
            if (Files.isDirectory(beside)) return beside;
        } catch (Exception ignored) {
            // no usable code source: keep the working-directory default
        }
        return fromCwd;
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes());
                return;
            }
            String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes());
                return;
            }
            send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "bad request".getBytes());
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }
}
