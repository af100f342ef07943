/*
 * Stand-in for the app's own backend (InterfaceAddress.HOST and the picture and page hosts) and for
 * the cloud services it uses (LeanCloud IM, files, installations, push; Mob SMS codes): one small
 * HTTP server on the JDK's com.sun.net.httpserver with Gson, all state in memory. The app's
 * endpoints are in Backend, the cloud side in Cloud.
 * Start: java server.ReplacementServer [port [bind address]], then run the app with
 * -Dtouchyo.server=http://127.0.0.1:<port>.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    /** The pages the app opens in a WebView: about (InterfaceAddress.HOST), agreement (USER), help, score. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("/", page("About TouchYo", "TouchYo says Hi to your friends: one tap sends a Hi, a voice"
                + " message, a photo or where you are."));
        PAGES.put("/official/statement/agreementPage.api", page("User agreement",
                "By using TouchYo you agree to use it lawfully and to respect other users."));
        PAGES.put("/img/x.gif", page("Help", "Sign in with your phone number and the SMS code,"
                + " add friends from your contacts or by number, then say Hi."));
        PAGES.put("/myapp/detail.htm", page("Rate TouchYo", "Thank you for rating TouchYo."));
    }

    /** The xUtils callers take any 2xx as success, so their failures answer HTTP 400. */
    private static final String[] PLAIN_HTTP_PATHS = {"/api/upload/uploadUserLogo.api",
            "/api/link/insertuserobj.api", "/api/link/selectFriendbyMob.api"};

    private final HttpServer http;
    /**
     * Uploaded files live only in this map in this stub, so they are gone once the server stops,
     * unlike a hosted file store.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private int fileCount;
    final Cloud cloud = new Cloud(this);
    final Backend backend = new Backend(this);

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 1 ? args[1] : "127.0.0.1",
                args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Replacement server on " + server.origin()
                + " (run the app with -Dtouchyo.server=" + server.origin() + ")");
    }

    /** Starts a server on 127.0.0.1 and the given port (0 = a free port). */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer("127.0.0.1", port);
    }

    private ReplacementServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** E.g. http://127.0.0.1:8765, the value for -Dtouchyo.server. */
    public String origin() {
        return "http://" + http.getAddress().getHostString() + ":" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for this phone number (as printed on the console), or null. */
    public synchronized String lastSmsCode(String phone) {
        return cloud.code(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Req req = new Req(ex);
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), data);
                }
            } else if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", PAGES.get(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/cloud/")) {
                sendJson(ex, 200, ok(cloud.handle(path, req)));
            } else {
                String body = backend.handle(path, req);
                sendJson(ex, body == null ? 404 : 200, body == null ? fail(404, "no such endpoint " + path) : body);
            }
        } catch (Fail f) {
            sendJson(ex, Arrays.asList(PLAIN_HTTP_PATHS).contains(path) ? 400 : 200, fail(1, f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 200, fail(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Keeps the bytes and returns the stored name, served at /files/<name>. */
    String store(byte[] data, String fileName) {
        String name = ++fileCount + "-" + (fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, data);
        return name;
    }

    static String ok(JsonElement obj) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "");
        reply.add("obj", obj);
        return reply.toString();
    }

    static String fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply.toString();
    }

    private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** A failed call: answered with code 1 and the message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One request: query and form/multipart fields, uploaded files, or a JSON body. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final byte[] body;
        final String host;
        JsonObject json = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            host = ex.getRequestHeaders().getFirst("Host");
            body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (type.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                        ex.getRequestHeaders().getFirst("Content-Type"));
                if (m.find()) {
                    parseMultipart(m.group(1));
                }
            } else if (path.startsWith("/cloud/") && !path.equals("/cloud/files") && body.length > 0) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (!path.startsWith("/cloud/")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String key) {
            return params.get(key);
        }

        String need(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new Fail("missing " + key);
            }
            return value;
        }

        long id(String key) {
            try {
                return (long) Double.parseDouble(need(key));
            } catch (NumberFormatException e) {
                throw new Fail("bad " + key);
            }
        }

        double number(String key) {
            try {
                return Double.parseDouble(need(key));
            } catch (NumberFormatException e) {
                throw new Fail("bad " + key);
            }
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    return;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (fileName.find()) {
                        files.put(name.group(1), content);
                        fileNames.put(name.group(1), fileName.group(1));
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
