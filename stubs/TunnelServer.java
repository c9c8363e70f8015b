/*
 * Tunnel server stand-in (the real tunnel HTTP server can't be had here): a small HTTP server
 * that keeps a pool of ports for the ACS's form POSTs.
 *
 *   java stubs/TunnelServer.java stubs/tunnel-server.properties [key=value ...]
 *
 *   POST /getFreePort  sn           -> data {ip, port}: the sn's port, or a free one given to it
 *   POST /cleanPort    sn           -> clears the sn's proxy; the sn keeps its port
 *   POST /forceQuit    sn           -> frees the sn's port and forgets its proxy
 *   POST /establish    sn, proxy    -> data {domain}: the proxy domain of the sn for http|https
 *
 * Answers are {code, success, requestId, data}; an unknown sn, a missing field or an empty pool
 * gives {code, success: false, requestId, message}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

public class TunnelServer {
    private final TreeSet<Integer> freePorts = new TreeSet<>();
    private final Map<String, Integer> ports = new HashMap<>();
    private final Map<String, String> proxies = new HashMap<>();
    private final String address;
    private final String domainSuffix;

    TunnelServer(Properties settings) throws IOException {
        String[] range = settings.getProperty("ports", "20000-20099").split("-");
        for (int p = Integer.parseInt(range[0].trim()); p <= Integer.parseInt(range[1].trim()); p++) {
            freePorts.add(p);
        }
        String configured = settings.getProperty("address", "");
        address = configured.isEmpty() ? InetAddress.getLocalHost().getHostAddress() : configured;
        domainSuffix = settings.getProperty("domain", "tunnel.localhost");
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            settings.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        TunnelServer tunnels = new TunnelServer(settings);
        int port = Integer.parseInt(settings.getProperty("port", "8090"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", tunnels::handle);
        server.start();
        System.out.println("LISTENING " + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String sn = form.get("sn");
        String answer;
        if (sn == null || sn.isEmpty()) {
            answer = failure(400, "sn is required");
        } else {
            switch (path) {
                case "/getFreePort":
                    answer = getFreePort(sn);
                    break;
                case "/cleanPort":
                    answer = cleanPort(sn, false);
                    break;
                case "/forceQuit":
                    answer = cleanPort(sn, true);
                    break;
                case "/establish":
                    answer = establish(sn, form.get("proxy"));
                    break;
                default:
                    answer = failure(404, "no such call " + path);
            }
        }
        System.out.println(path + " " + form + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String getFreePort(String sn) {
        Integer port = ports.get(sn);
        if (port == null) {
            if (freePorts.isEmpty()) {
                return failure(503, "no free port");
            }
            port = freePorts.pollFirst();
            ports.put(sn, port);
        }
        return success("{\"ip\":\"" + json(address) + "\",\"port\":" + port + "}");
    }

    private String cleanPort(String sn, boolean quit) {
        if (!ports.containsKey(sn)) {
            return failure(404, "unknown sn " + sn);
        }
        proxies.remove(sn);
        if (quit) {
            freePorts.add(ports.remove(sn));
        }
        return success(null);
    }

    private String establish(String sn, String proxy) {
        if (proxy == null || !(proxy.equalsIgnoreCase("http") || proxy.equalsIgnoreCase("https"))) {
            return failure(400, "proxy must be http or https");
        }
        if (!ports.containsKey(sn)) {
            return failure(404, "unknown sn " + sn);
        }
        String domain = sn.toLowerCase() + "." + domainSuffix;
        proxies.put(sn, proxy.toLowerCase());
        return success("{\"domain\":\"" + json(domain) + "\",\"proxy\":\"" + proxy.toLowerCase() + "\"}");
    }

    private static String success(String data) {
        return "{\"code\":200,\"success\":true,\"requestId\":\"" + UUID.randomUUID() + "\""
                + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String failure(int code, String message) {
        return "{\"code\":" + code + ",\"success\":false,\"requestId\":\"" + UUID.randomUUID() + "\",\"message\":\""
                + json(message) + "\"}";
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
