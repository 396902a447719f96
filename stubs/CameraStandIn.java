/*
 * Stand-in for the Wi-Fi beauty camera, a device that is not rebuilt here. It answers what the app
 * asks of the camera, written from SettingActivity's parser and URLs and MjpegActivity's requests:
 *   port 80    /wizardvideo.htm  the settings page, in the form SettingActivity.parseSettings reads
 *              /apply.cgi        action=video_idx switches the current camera entry (the frame size)
 *                                and sets the frame rate it names, action=video_frame the frame
 *                                rate alone; the next page shows the change
 *   port 8899  /?action=stream   multipart JPEG frames, drawn at the current size and rate
 *              /?action=command  sets a control's value (id, value)
 * Every request needs basic auth admin/admin. JDK only; start it with
 *   java stubs/CameraStandIn.java [address]     (address defaults to 127.0.0.1; ports 80 and 8899)
 * and save that address in the app's settings menu, "Internet".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CameraStandIn {
    static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
    static final String BOUNDARY = "frameboundary";

    /** Camera entries: index, offered (1) or not, width, height. */
    static final String[] CAMERAS = {"0,1,160,120", "1,1,320,240", "2,1,640,480", "3,0,800,600", "4,1,1280,720", "5,1,1920,1080"};
    /** Controls: name, id, default; their current values are kept in values. */
    static final String[][] CONTROLS = {{"Brightness", "9963776", "128"}, {"Contrast", "9963777", "32"}};
    static final Map<String, String> values = new HashMap<>();
    static volatile int camera = 2;
    static volatile int frameRate = 30;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        for (String[] control : CONTROLS) {
            values.put(control[1], control[2]);
        }
        HttpServer web = HttpServer.create(new InetSocketAddress(address, 80), 0);
        web.createContext("/wizardvideo.htm", exchange -> {
            if (authorized(exchange)) {
                reply(exchange, "text/html", settingsPage());
            }
        });
        web.createContext("/apply.cgi", exchange -> {
            if (authorized(exchange)) {
                Map<String, String> query = query(exchange);
                if ("video_idx".equals(query.get("action"))) {
                    camera = Integer.parseInt(query.get("video_idx"));
                    frameRate = Integer.parseInt(query.get("video_frame"));
                } else if ("video_frame".equals(query.get("action"))) {
                    frameRate = Integer.parseInt(query.get("video_frame"));
                }
                reply(exchange, "text/html", "<html><body>OK</body></html>");
            }
        });
        HttpServer stream = HttpServer.create(new InetSocketAddress(address, 8899), 0);
        stream.createContext("/", exchange -> {
            if (!authorized(exchange)) {
                return;
            }
            Map<String, String> query = query(exchange);
            if ("stream".equals(query.get("action"))) {
                stream(exchange);
            } else if ("command".equals(query.get("action")) && values.containsKey(query.get("id"))) {
                values.put(query.get("id"), query.get("value"));
                reply(exchange, "text/plain", "OK");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        for (HttpServer server : new HttpServer[]{web, stream}) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Camera stand-in on " + address + ", ports 80 and 8899");
    }

    static boolean authorized(HttpExchange exchange) throws IOException {
        if (AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera\"");
        exchange.sendResponseHeaders(401, -1);
        exchange.close();
        return false;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return query;
    }

    static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String settingsPage() {
        String[] size = CAMERAS[camera].split(",");
        StringBuilder controls = new StringBuilder();
        for (String[] control : CONTROLS) {
            controls.append(controls.length() == 0 ? "" : ", ").append("{\"name\": \"").append(control[0])
                    .append("\", \"id\": \"").append(control[1]).append("\", \"type\": \"1\", \"min\": \"0\", \"max\": \"255\", \"step\": \"1\", \"default\": \"")
                    .append(control[2]).append("\", \"value\": \"").append(values.get(control[1])).append("\"}");
        }
        return "<html><head><title>Video</title><script>\n"
                + "var cameraList = \"" + String.join("#", CAMERAS) + "\";\n"
                + "var video_width = \"" + size[2] + "\";\n"
                + "var video_height = \"" + size[3] + "\";\n"
                + "var ctrlList = [" + controls + "];\n"
                + "var video_frame_save = \"" + frameRate + "\";\n"
                + "var only_stream = \"0\";\n"
                + "</script></head><body>Video settings</body></html>\n";
    }

    /** Sends frames until the client goes away: a moving disc and the size, rate and frame count. */
    static void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int n = 0; ; n++) {
                String[] size = CAMERAS[camera].split(",");
                int width = Integer.parseInt(size[2]);
                int height = Integer.parseInt(size[3]);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(40, 60, 90));
                g.fillRect(0, 0, width, height);
                g.setColor(new Color(240, 180, 150));
                int d = height / 3;
                g.fillOval((n * 8) % (width + d) - d, (height - d) / 2, d, d);
                g.setColor(Color.WHITE);
                g.drawString(width + "x" + height + " " + frameRate + " fps, frame " + n, 10, 20);
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                jpeg.writeTo(out);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(1000 / Math.max(1, frameRate));
            }
        } catch (IOException | InterruptedException e) {
            exchange.close();
        }
    }
}
