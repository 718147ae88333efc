package backoffice;

// Stands in for the app's back office, the Drupal site that holds all of the app's content and
// that cannot be reached here. The app reaches it at R.string.back_office_url
// (http://127.0.0.1:18080/) through the URLs that Constantes.FluxBackOffice builds:
//
//   GET /api/zip/full?lang=xx      the data folder, packed into a zip at the time of the request
//                                  (JSON files at the zip root, media in Audio/, Photos/,
//                                  Plan/Android/, Videos/, Vues/<view>/), as ChargementZipManager
//                                  expects it
//   GET /api/zip/light?lang=xx     the JSON files of the data folder alone, packed the same way
//   GET /api/beacon/detect?nid=..&temps=..&beacon=..   a beacon detection (DetectBeaconUpdate),
//                                  printed and answered 200
//   GET /api/beacon/battery?beacon=..&value=..         a beacon battery level (BatteryBeaconUpdate),
//                                  printed and answered 200
//   GET /media/<path>              the file <data folder>/<path>, the media that the data names
//                                  by URL (images downloaded by ImageViewWS, the url button's page)
//
// Any other path answers 404.
//
// Run: java stubs/backoffice/BackOfficeServer.java [port] [data folder]
//      (default 18080 stubs/backoffice/data, relative to the working directory)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackOfficeServer {

    public static final int PORT = 18080;
    public static final String DATA = "stubs/backoffice/data";

    private File dataDir;
    // zip answered instead of the packed data folder, when set (a test's broken or hostile zip)
    private byte[] zipRemplacement;
    // path?query of every request received, in order
    private final List<String> requests = new ArrayList<>();

    private BackOfficeServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dataDir = new File(args.length > 1 ? args[1] : DATA);
        start(port, dataDir);
        System.out.println("Back office stand-in on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port, serving dataDir. */
    public static BackOfficeServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backoffice");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        BackOfficeServer backOffice = new BackOfficeServer(dataDir);
        http.createContext("/", backOffice::handle);
        http.start();
        return backOffice;
    }

    /** True when something accepts connections on 127.0.0.1:port (for example a server started by hand). */
    public static boolean isListening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The data folder packed and served from the next request on. */
    public synchronized void setDataDir(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Bytes answered to both zip paths instead of the packed data folder; null packs the folder again. */
    public synchronized void setZipRemplacement(byte[] zip) {
        this.zipRemplacement = zip;
    }

    /** path?query of every request received so far, in order, e.g. "/api/beacon/battery?beacon=901&value=80". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = query == null ? path : path + "?" + query;
        File dir;
        byte[] remplacement;
        synchronized (this) {
            requests.add(line);
            dir = dataDir;
            remplacement = zipRemplacement;
        }

        try {
            if (path.equals("/api/zip/full") || path.equals("/api/zip/light")) {
                boolean full = path.equals("/api/zip/full");
                byte[] zip = remplacement != null ? remplacement : zip(dir, full);
                System.out.println("zip " + (full ? "full" : "light") + " " + line + " -> " + zip.length + " bytes");
                send(exchange, 200, "application/zip", zip);
            } else if (path.equals("/api/beacon/detect") || path.equals("/api/beacon/battery")) {
                System.out.println("beacon report " + line);
                send(exchange, 200, "application/json", "{\"status\":\"ok\"}\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                File file = new File(dir, path.substring("/media/".length()));
                String base = dir.getCanonicalPath() + File.separator;
                if (file.isFile() && file.getCanonicalPath().startsWith(base)) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    notFound(exchange, line);
                }
            } else {
                notFound(exchange, line);
            }
        } finally {
            exchange.close();
        }
    }

    private static void notFound(HttpExchange exchange, String line) throws IOException {
        System.out.println("404 " + line);
        send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    // Content-Length is always set, so the app can show the download progress.
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Packs the data folder as it is now, with the same layout: every file and folder when full,
     * the JSON files of its top level alone otherwise.
     */
    static byte[] zip(File dir, boolean full) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : sorted(dir)) {
                if (full) {
                    add(zip, file, "");
                } else if (file.isFile() && file.getName().endsWith(".json")) {
                    add(zip, file, "");
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File file, String prefix) throws IOException {
        String name = prefix + file.getName();
        if (file.isDirectory()) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            for (File child : sorted(file)) {
                add(zip, child, name + "/");
            }
        } else {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
