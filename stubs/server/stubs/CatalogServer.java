package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the hosts the app calls with hard-coded URLs, which can't be had here:
 * the catalog service (http://api.catalog-service.example/srvr/200/cACFUa.sp, gRETS.sp, gFCFD.sp) and the media hosts
 * (pictures and videos on assets.example, .mbtiles maps and online tiles on tiles.example, audios on
 * as2.audio-assets.example, streaming on stream.example:8800 and ss.audio-stream.example:8800).
 * The app reaches it through the JVM's HTTP and HTTPS proxy settings (useAsProxy), so the app's URLs stay as written:
 * plain requests arrive with absolute URIs; the catalog service's HTTPS (CONNECT api.catalog-service.example:443) is
 * tunnelled to a TLS server whose certificate (made by the JDK's keytool for that host) this JVM is told to trust.
 * Requests are routed by path. It also answers the internet probe of AppController.isInternetAvailable() (GET .../srvr).
 * Every answer is computed from the data folder (stubs/catalog-service, or -Dcatalog.data):
 * catalog.json, plus changes.json applied on top unless in base mode (-Dcatalog.base=true), and img/ map/ vid/ aud/.
 * Alone (prints its port; see README): mvn -B test-compile exec:java -Dexec.mainClass=stubs.CatalogServer
 * -Dexec.classpathScope=test -Dcatalog.port=8080   (or: java -cp <test class path> stubs.CatalogServer [port])
 */
public class CatalogServer {

    private static final Pattern TILE = Pattern.compile("/map/([^/]+)/(\\d+)/(\\d+)/(\\d+)\\.png");

    private static SSLContext tls;

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket proxy;
    private final ExecutorService executor;
    private final File dataDir;
    private final boolean base;

    private CatalogServer(int port, File dataDir, boolean base) throws IOException {
        this.dataDir = dataDir;
        this.base = base;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalog-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secureServer.createContext("/", this::handle);
        secureServer.setExecutor(executor);
        secureServer.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> tunnel(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    /** Starts on port (0 = any free port) and points this JVM's proxy at it; base mode from -Dcatalog.base. */
    public static CatalogServer start(int port) throws IOException {
        return start(port, Boolean.getBoolean("catalog.base"));
    }

    public static CatalogServer start(int port, boolean base) throws IOException {
        File dir = new File(System.getProperty("catalog.data", "stubs/catalog-service"));
        if (!dir.isAbsolute()) {
            dir = new File(System.getProperty("user.dir"), dir.getPath());
        }
        return new CatalogServer(port, dir, base).useAsProxy();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    /** Stops, and clears the JVM's proxy if it points here. */
    public void stop() {
        if (Integer.toString(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        secureServer.stop(0);
        executor.shutdownNow();
    }

    /**
     * Points this JVM's HTTP and HTTPS proxies (HttpURLConnection: Volley, Picasso, the download tasks) at this server,
     * and has its HTTPS connections trust this server's certificate.
     */
    public CatalogServer useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", Integer.toString(port()));
        }
        // From here on, every HttpsURLConnection in this JVM trusts only this server's own
        // certificate, not the usual public authorities.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    /** The TLS context of api.catalog-service.example: a key and certificate that keytool makes once per JVM. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File store = File.createTempFile("catalog-server", ".p12");
                store.delete();
                store.deleteOnExit();
                char[] password = "catalog-server".toCharArray();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "catalog-service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=api.catalog-service.example", "-ext", "SAN=dns:api.catalog-service.example",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password))
                        .redirectErrorStream(true).start();
                String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + output);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(store.toPath())) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tls = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** A client of the proxy: CONNECT goes to the TLS server, anything else to the plain one; then bytes both ways. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                head.write(b);
            }
            head.write('\n');
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            // Every CONNECT, whatever its host and port, reaches the one TLS server. Its
            // certificate names only api.catalog-service.example, so HTTPS to any other host fails
            // the hostname check.
            Socket target = new Socket("127.0.0.1",
                    (connect ? secureServer.getAddress() : server.getAddress()).getPort());
            if (connect) {
                // the rest of the CONNECT request, up to its empty line
                int last = '\n';
                while ((b = in.read()) != -1 && !(b == '\n' && last == '\n')) {
                    last = b == '\r' ? last : b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                target.getOutputStream().write(head.toByteArray());
            }
            executor.execute(() -> copy(target, client));
            copy(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        CatalogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("catalog.port", 0));
        System.out.println("CatalogServer port " + s.port() + " data " + s.dataDir + (s.base ? " (base)" : ""));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Only the path is matched and the host is ignored, so every host named above gets the
            // same answer for the same path.
            String path = ex.getRequestURI().getPath();
            Matcher tile = TILE.matcher(path);
            if (path.equals("/srvr") || path.equals("/srvr/")) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));   // AppController.isInternetAvailable()
            } else if (path.startsWith("/srvr/200/") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "HTTPS only".getBytes(StandardCharsets.UTF_8));   // as the catalog service
            } else if (path.endsWith("/srvr/200/cACFUa.sp")) {
                json(ex, catalogList());
            } else if (path.endsWith("/srvr/200/gRETS.sp")) {
                json(ex, rootElements(form(ex).get("rej")));
            } else if (path.endsWith("/srvr/200/gFCFD.sp")) {
                json(ex, catalog());
            } else if (tile.matches()) {
                send(ex, 200, "image/png", tile(tile.group(1), Integer.parseInt(tile.group(2)),
                        Integer.parseInt(tile.group(3)), Integer.parseInt(tile.group(4))));
            } else if (path.startsWith("/map/") && path.endsWith(".mbtiles")) {
                file(ex, "map", path.substring(path.lastIndexOf('/') + 1), "application/octet-stream");
            } else if (path.startsWith("/img/")) {
                file(ex, "img", path.substring(5), "image/png");
            } else if (path.startsWith("/vid/") || path.startsWith("/stream/vid/")) {
                file(ex, "vid", path.substring(path.lastIndexOf('/') + 1), "video/mp4");
            } else if (path.startsWith("/aud/") || path.startsWith("/stream/aud/")) {
                file(ex, "aud", path.substring(path.lastIndexOf('/') + 1), "audio/wav");
            } else {
                send(ex, 404, "text/plain", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- catalog data ----

    private JsonObject read(String name) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    /** catalog.json, with changes.json applied (replace by key, or append) unless in base mode, and a computed summary. */
    JsonObject catalog() throws IOException {
        JsonObject cat = read("catalog.json");
        int seq = cat.getAsJsonObject("summary").get("seq").getAsInt();
        File changesFile = new File(dataDir, "changes.json");
        if (!base && changesFile.exists()) {
            JsonObject changes = read("changes.json");
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                if (e.getKey().equals("summary")) {
                    seq = e.getValue().getAsJsonObject().get("seq").getAsInt();
                    continue;
                }
                JsonArray list = cat.has(e.getKey()) ? cat.getAsJsonArray(e.getKey()) : new JsonArray();
                cat.add(e.getKey(), list);
                for (JsonElement changed : e.getValue().getAsJsonArray()) {
                    String key = changed.getAsJsonObject().get("key").getAsString();
                    int i = 0;
                    while (i < list.size() && !key.equals(list.get(i).getAsJsonObject().get("key").getAsString())) {
                        i++;
                    }
                    if (i < list.size()) {
                        list.set(i, changed);
                    } else {
                        list.add(changed);
                    }
                }
            }
        }
        long lastUpdate = 0;
        int count = 0;
        for (JsonObject el : elements(cat).values()) {
            lastUpdate = Math.max(lastUpdate, el.get("last_update").getAsLong());
            count++;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("seq", seq);
        summary.addProperty("last_update", lastUpdate);
        summary.addProperty("root_elements", count);
        cat.add("summary", summary);
        return cat;
    }

    /** Every root element of the catalog, by key. */
    private static Map<String, JsonObject> elements(JsonObject cat) {
        Map<String, JsonObject> all = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : cat.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    all.put(el.getAsJsonObject().get("key").getAsString(), el.getAsJsonObject());
                }
            }
        }
        return all;
    }

    /** cACFUa: the summary and every root element's key and last_update. */
    private JsonObject catalogList() throws IOException {
        JsonObject cat = catalog();
        JsonArray list = new JsonArray();
        for (JsonObject el : elements(cat).values()) {
            JsonObject item = new JsonObject();
            item.add("key", el.get("key"));
            item.add("last_update", el.get("last_update"));
            list.add(item);
        }
        JsonObject res = new JsonObject();
        res.add("summary", cat.get("summary"));
        res.add("elements", list);
        return res;
    }

    /** gRETS: the root elements whose keys the JSON array rej lists. */
    private JsonArray rootElements(String rej) throws IOException {
        Set<String> keys = new HashSet<>();
        if (rej != null) {
            for (JsonElement k : new JsonParser().parse(rej).getAsJsonArray()) {
                keys.add(k.getAsString());
            }
        }
        JsonArray res = new JsonArray();
        for (JsonObject el : elements(catalog()).values()) {
            if (keys.contains(el.get("key").getAsString())) {
                res.add(el);
            }
        }
        return res;
    }

    /** An online tile (XYZ scheme) from the .mbtiles of map mapKey, whose tiles table uses TMS rows. */
    private byte[] tile(String mapKey, int z, int x, int y) throws Exception {
        JsonObject map = elements(catalog()).get(mapKey);
        if (map == null || !map.has("mbtiles_filename")) {
            return null;
        }
        File f = new File(dataDir, "map/" + map.get("mbtiles_filename").getAsString());
        if (!f.isFile()) {
            return null;
        }
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + f.getPath());
             PreparedStatement st = db.prepareStatement(
                     "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?")) {
            st.setInt(1, z);
            st.setInt(2, x);
            st.setInt(3, (1 << z) - 1 - y);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getBytes(1) : null;
            }
        }
    }

    // ---- HTTP ----

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void file(HttpExchange ex, String dir, String name, String type) throws IOException {
        File f = new File(new File(dataDir, dir), name);
        boolean ok = !name.isEmpty() && !name.contains("..") && f.isFile();
        send(ex, 200, type, ok ? Files.readAllBytes(f.toPath()) : null);
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends body with its Content-Length, or a 404 when body is null. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        readAll(ex.getRequestBody());
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
