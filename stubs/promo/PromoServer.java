// Stand-in for the cross-promotion server (ads list for SplashFragment, banners for HomeFragment), answering from stubs/promo-apps.json
// and serving the apps' icon and banner images from stubs/images.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromoServer {

    static final String DATA_FILE = "stubs/promo-apps.json";
    static final String IMAGES_DIR = "stubs/images";

    // The data file is a list of flat objects with string values; values are passed on as written.
    private static final Pattern APP = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("promo.port", 80);
        start(port);
        System.out.println("Promo server on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        // POST pkg_id=<asking app>: the other apps, under a skipped first key.
        server.createContext("/www/serverdata/getadsdatanew.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String asking = "\"" + formField(exchange, "pkg_id") + "\"";
                StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"data\":{\"apps\":[");
                String sep = "";
                for (Map<String, String> app : apps()) {
                    if (!asking.equals(app.get("pkg_name"))) {
                        json.append(sep).append('{')
                                .append(fields(app, "pkg_name", "app_name", "app_desc", "icon_url", "banner_url"))
                                .append('}');
                        sep = ",";
                    }
                }
                send(exchange, json.append("]}}").toString());
            }
        });

        // GET: every app as a banner in a "result" array.
        server.createContext("/www/CustomBannerService/bannerService.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder json = new StringBuilder("{\"result\":[");
                List<Map<String, String>> apps = apps();
                for (int i = 0; i < apps.size(); i++) {
                    json.append(i > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",")
                            .append(fields(apps.get(i), "app_name", "banner_url", "pkg_name")).append('}');
                }
                send(exchange, json.append("]}").toString());
            }
        });

        // GET: the icon_url and banner_url images, by file name; 404 for any other.
        server.createContext("/www/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path image = Paths.get(IMAGES_DIR).resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
                if (!Files.isRegularFile(image)) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                send(exchange, "image/png", Files.readAllBytes(image));
            }
        });

        server.start();
        return server;
    }

    static List<Map<String, String>> apps() throws IOException {
        String data = new String(Files.readAllBytes(Paths.get(DATA_FILE)), "UTF-8");
        List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
        Matcher app = APP.matcher(data);
        while (app.find()) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            Matcher field = FIELD.matcher(app.group(1));
            while (field.find()) {
                fields.put(field.group(1), field.group(2));
            }
            apps.add(fields);
        }
        return apps;
    }

    private static String fields(Map<String, String> app, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            out.append(out.length() > 0 ? "," : "").append('"').append(name).append("\":").append(app.get(name));
        }
        return out.toString();
    }

    private static String formField(HttpExchange exchange, String name) throws IOException {
        String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
        if (body != null) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                    return URLDecoder.decode(kv[1], "UTF-8");
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
