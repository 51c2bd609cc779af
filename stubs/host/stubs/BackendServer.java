/*
 * Stand-in for the app's servers (JDK only): one HTTP server that answers every host and path the
 * app calls, from the data files in stubs/data (or the data a test gives it), records what is
 * posted, and serves the channels' streams. See stubs/README.md.
 *
 *   GET  /api/playlist.json          playlist.json, {{now}} / {{now+S}} / {{now-S}} in epoch seconds
 *   POST /api/channels/{id}.json     channel-{id}.json
 *   POST /api/stats, /api/feedback, /api/crash   recorded, answered "ok"
 *   GET  /download/app.apk           app.apk
 *   GET  /images/3/{id}.png, /thumbnails/{id}.jpg   plain placeholder images
 *   GET  /streams/{name}.y4m?w=&h=&frames=       a YUV4MPEG2 stream, 25 frames a second
 *   GET  /streams/{name}.ts?packets=              an MPEG-TS stream of null packets
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method, host, path, query;
        public final Map<String, String> form;

        Request(String method, String host, String path, String query, Map<String, String> form) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
        }
    }

    public static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data"));
    private static final Pattern TIME = Pattern.compile("\\{\\{now([+-]\\d+)?}}");

    private final Map<String, byte[]> data = new ConcurrentHashMap<>();
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A server answering from stubs/data. */
    public BackendServer() throws IOException {
        File[] files = DATA.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                data.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** Replaces or adds a data file. */
    public BackendServer set(String name, String content) {
        data.put(name, content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public String get(String name) {
        byte[] content = data.get(name);
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    /**
     * Paths starting with the prefix are answered with this HTTP status, or broken off if it is
     * negative; 0 ends that.
     */
    public BackendServer fail(String pathPrefix, int status) {
        if (status == 0) failing.remove(pathPrefix); else failing.put(pathPrefix, status);
        return this;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests to one path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) out.add(request);
        }
        return out;
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
                    path, query, form));
            for (Map.Entry<String, Integer> failure : failing.entrySet()) {
                if (path.startsWith(failure.getKey())) {
                    if (failure.getValue() < 0) { // the answer breaks off
                        exchange.sendResponseHeaders(200, 1000);
                        exchange.getResponseBody().write("broken off".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    send(exchange, failure.getValue(), "text/plain", "failure".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            route(exchange, path, parseForm(query == null ? "" : query));
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Matcher m;
        if (path.equals("/api/playlist.json")) {
            sendData(exchange, "playlist.json", "application/json");
        } else if ((m = Pattern.compile("/api/channels/(\\d+)\\.json").matcher(path)).matches()) {
            sendData(exchange, "channel-" + m.group(1) + ".json", "application/json");
        } else if (path.equals("/api/stats") || path.equals("/api/feedback") || path.equals("/api/crash")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/download/app.apk")) {
            sendData(exchange, "app.apk", "application/vnd.android.package-archive");
        } else if ((m = Pattern.compile("/images/3/(\\d+)\\.png").matcher(path)).matches()) {
            send(exchange, 200, "image/png", image(Integer.parseInt(m.group(1)), "png"));
        } else if ((m = Pattern.compile("/thumbnails/(\\d+)\\.jpg").matcher(path)).matches()) {
            send(exchange, 200, "image/jpeg", image(Integer.parseInt(m.group(1)), "jpg"));
        } else if (path.startsWith("/streams/") && path.endsWith(".y4m")) {
            stream(exchange, number(query, "w", 320), number(query, "h", 180), number(query, "frames", 1500));
        } else if (path.startsWith("/streams/") && path.endsWith(".ts")) {
            transportStream(exchange, number(query, "packets", 20000));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendData(HttpExchange exchange, String name, String type) throws IOException {
        byte[] content = data.get(name);
        if (content == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (type.equals("application/json")) {
            content = times(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, content);
    }

    /** Puts the request's time into the data: {{now}}, {{now+60}}, {{now-600}}. */
    public static String times(String json) {
        long now = System.currentTimeMillis() / 1000;
        Matcher m = TIME.matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long shift = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            m.appendReplacement(out, Long.toString(now + shift));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** A plain placeholder: one solid colour a channel. */
    private static byte[] image(int id, String format) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.13f) % 1f, 0.7f, 0.9f));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** A YUV4MPEG2 stream that states its size; the luma steps each frame. */
    private static void stream(HttpExchange exchange, int w, int h, int frames) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/x-yuv4mpeg");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(("YUV4MPEG2 W" + w + " H" + h + " F25:1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII));
            byte[] frame = new byte[w * h * 3 / 2];
            for (int i = 0; i < frames; i++) {
                java.util.Arrays.fill(frame, 0, w * h, (byte) (16 + (i * 4) % 220));
                java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
                out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.flush();
                if (i >= 25) {
                    Thread.sleep(40);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An MPEG transport stream of null packets, which the stand-in players can't decode. */
    private static void transportStream(HttpExchange exchange, int packets) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        byte[] packet = new byte[188];
        packet[0] = 0x47;
        packet[1] = 0x1f;
        packet[2] = (byte) 0xff;
        packet[3] = 0x10;
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < packets; i++) {
                out.write(packet);
                if (i % 100 == 99) {
                    out.flush();
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int number(Map<String, String> query, String name, int otherwise) {
        String value = query.get(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty() || body.indexOf('=') < 0) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Runs the server alone: java stubs.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

}
