/*
 * Stand-in for the fingerprint server, which can't be had here. It is not the real service:
 * it checks a partner's request signature (HMAC-SHA1) and the package's SHA-256 "sign", and answers
 * deviceId = SHA-256 of the package's fields, the expiration given at start, a new traceId each
 * request and signature = HMAC-SHA1 of the expiration with the partner's secret.
 * Start: java server.FingerprintServer <port, 0 for any> <expiration ms> <partnerCode>:<secret> ...
 * It listens on loopback only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FingerprintServer {

    private final Map<String, String> secrets = new HashMap<>();
    private final long expiration;
    private final AtomicInteger requests = new AtomicInteger();
    private final HttpServer http;

    public FingerprintServer(int port, long expiration, Map<String, String> secrets) throws IOException {
        this.expiration = expiration;
        this.secrets.putAll(secrets);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/fingerprint";
    }

    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String partnerCode = request.optString("partnerCode");
            String packageStr = request.optString("packageStr");
            String secret = secrets.get(partnerCode);
            String signed = "packageStr=" + encode(packageStr) + "&partnerCode=" + encode(partnerCode)
                    + "&platform=" + encode(request.optString("platform"));
            if (secret == null || !hmacSha1Hex(secret, signed).equals(request.optString("signature"))) {
                error(exchange, 403, "partner or signature refused");
                return;
            }
            int at = packageStr.lastIndexOf("&sign=");
            String fields = at >= 0 ? packageStr.substring(0, at) : "";
            if (at < 0 || !sha256Hex(fields).equals(packageStr.substring(at + 6))) {
                error(exchange, 400, "package sign does not match");
                return;
            }
            JSONObject answer = new JSONObject()
                    .put("deviceId", sha256Hex(fields))
                    .put("expiration", String.valueOf(expiration))
                    .put("traceId", UUID.randomUUID().toString())
                    .put("signature", hmacSha1Hex(secret, String.valueOf(expiration)));
            reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        reply(exchange, status, "{\"error\":" + JSONObject.quote(message) + "}");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Percent-encoding of the protocol: spaces as %20, and !'()~ left as they are. */
    private static String encode(String src) throws IOException {
        return URLEncoder.encode(src, "UTF-8").replace("+", "%20").replace("%21", "!")
                .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }

    private static String sha256Hex(String src) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(src.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hmacSha1Hex(String secret, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> secrets = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            secrets.put(pair[0], pair[1]);
        }
        FingerprintServer server = new FingerprintServer(Integer.parseInt(args[0]), Long.parseLong(args[1]), secrets);
        System.out.println("fingerprint stand-in listening on " + server.url());
    }
}
