package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the promo list server (the base address PromoManager.promoBaseUrl and
 * PromoAdapter.imageBaseUrl, by default https://www.promos.example/updatesList/ and
 * https://www.puzzlemaker.example/updatesList/). It serves the files of one folder on 127.0.0.1:
 * GET /NAME answers with the folder's file NAME (the list JSON, e.g.
 * com.fenvidex.crossword.lite_google.json, and banner or image PNGs), 404 when there is none.
 *
 * Start: java stubs/promoserver/PromoServer.java FOLDER [PORT]   (port 8766 if not given)
 * The build points the app at http://127.0.0.1:8766/ (pom.xml: promoBaseUrl, promoImageBaseUrl);
 * another address is given with -DpromoBaseUrl=... (and -DpromoImageBaseUrl=...).
 */
public class PromoServer {
    private final File folder;
    private final HttpServer server;

    /** Port 0 picks a free port; see {@link #port()}. */
    public PromoServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator)
                && exchange.getRequestMethod().equals("GET");
        byte[] body = found ? Files.readAllBytes(file.toPath()) : ("no " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", !found ? "text/plain"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("PromoServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (found ? 200 : 404));
    }

    public static void main(String[] args) throws IOException {
        PromoServer server = new PromoServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8766);
        server.start();
        System.out.println("PromoServer: serving " + server.folder + " at http://127.0.0.1:" + server.port() + "/");
    }
}
