// Stand-in for the game's file and web server (not a rebuilt server): on this machine's loopback
// it serves res.md5, res.zip (with Range), per-resource resNNNN downloads, the version check,
// comments.php, push/index.php and thief.php, from files and the test world's data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class FileServer {
    private final HttpServer http;
    private final File resZip;
    private final File files;
    private final Properties world;
    /** The comments that comments.php received, in order. */
    public final List<String> comments = new ArrayList<>();
    /** The paths asked for that it does not have. */
    public final List<String> notFound = new ArrayList<>();

    private FileServer(int port, File resZip, File files, Properties world) throws IOException {
        this.resZip = resZip;
        this.files = files;
        this.world = world;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Serves resZip and the game server's resNNNN files on 127.0.0.1:port (0: any free port). */
    public static FileServer start(int port, File resZip, GameServer game) throws IOException {
        return new FileServer(port, resZip, game.files, game.world);
    }

    /** The base URL that the client's download and server URLs are set to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        try {
            if (path.endsWith("/res.md5")) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                StringBuilder hex = new StringBuilder();
                for (byte b : md5.digest(Files.readAllBytes(resZip.toPath()))) {
                    hex.append(String.format("%02x", b));
                }
                reply(ex, 200, hex.toString().getBytes(StandardCharsets.US_ASCII));
            } else if (path.endsWith("/res.zip")) {
                sendFile(ex, resZip);
            } else if (path.matches(".*/res\\d{4}")) {
                sendFile(ex, new File(files, path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.endsWith("/comments.php")) {
                comments.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                reply(ex, 200, "success".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/push/index.php")) {
                reply(ex, 200, world.getProperty("push.notice", "0").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/thief.php")) {
                String user = query == null ? "" : query.replaceAll(".*userid=([^&]*).*", "$1");
                reply(ex, 200, world.getProperty("thief." + user, "1").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/version")) {
                String body = "versionCode=" + world.getProperty("version.code", "1") + "\nfileName="
                        + world.getProperty("version.file", "gacha.apk");
                reply(ex, 200, body.getBytes(StandardCharsets.UTF_8));
            } else {
                notFound.add(path);
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(ex, 500, new byte[0]);
        }
    }

    /** Sends a file, or from the offset of a "Range: bytes=N-" header with 206. */
    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            notFound.add(ex.getRequestURI().getPath());
            reply(ex, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            byte[] rest = new byte[data.length - from];
            System.arraycopy(data, from, rest, 0, rest.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            reply(ex, 206, rest);
        } else {
            reply(ex, 200, data);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
