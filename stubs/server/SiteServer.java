// Working replacement for the site's server, which can't be had here. Run in-process by the tests
// and the start example on 127.0.0.1: https://www.service.example (port 443) answers the app API,
// https://www.webapp.example the photo upload, and http://www.webapp.example (port 80) the site's
// pages. The JVM is pointed at it by a hosts file and trusts its key store (both made by
// build/android.sh; see the pom's argLine).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {

    private static final String[] PUSH_FLAGS = {"pushRcvMemo", "pushRcvBuddy", "pushRcvComment", "pushRcvNoti"};

    /** check.json: a version below requiredVersion must update (F), below latestVersion may (U). */
    public int requiredVersion;
    public int latestVersion;
    public String downloadUrl = "market://details?id=com.quavovik.momtoday";
    public String updateMsg;
    public boolean clearCache;

    /** What each member (by login cookie AK) has stored: the push flags and the token. */
    public final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();
    /** Uploaded images, oldest first. */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    public static class Upload {
        public final Map<String, String> params = new HashMap<>();
        public File file;
    }

    private HttpsServer https;
    private HttpServer http;
    private File uploadDir;

    public SiteServer start() throws Exception {
        uploadDir = Files.createTempDirectory("site-uploads").toFile();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/a/app/", this::api);
        https.createContext("/servlet/uploadImage", this::upload);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::page);
        https.start();
        http.start();
        return this;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            int pos = pair.indexOf('=');
            if (pos > 0) {
                params.put(decode(pair.substring(0, pos)), decode(pair.substring(pos + 1)));
            }
        }
        String member = cookie(exchange, "AK");
        JSONObject json = new JSONObject();
        try {
            if (path.equals("/a/app/check.json")) {
                String header = exchange.getRequestHeaders().getFirst("version");
                int version = Integer.parseInt(header.substring(header.indexOf(':') + 1));
                json.put("updateFlag", version < requiredVersion ? "F" : version < latestVersion ? "U" : "N");
                json.put("downloadUrl", downloadUrl).put("updateMsg", updateMsg).put("clearCache", clearCache ? "Y" : "N");
            } else if (member == null) {
                reply(exchange, json.put("code", 401).put("msg", "로그인이 필요합니다."));
                return;
            } else {
                Map<String, String> stored = members.computeIfAbsent(member, key -> new ConcurrentHashMap<>());
                switch (path) {
                    case "/a/app/readConfig.json":
                        for (String flag : PUSH_FLAGS) {
                            if (stored.containsKey(flag)) {
                                json.put(flag, Boolean.parseBoolean(stored.get(flag)));
                            }
                        }
                        break;
                    case "/a/app/updateConfig.json":
                        for (String flag : PUSH_FLAGS) {
                            stored.put(flag, String.valueOf(Boolean.parseBoolean(params.get(flag))));
                        }
                        break;
                    case "/a/app/updateToken.json":
                        stored.put("token", params.get("token"));
                        break;
                    default:
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                }
            }
            reply(exchange, json.put("code", 0).put("msg", ""));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    /** Reads a multipart/form-data body: the part with a filename is the image, the others params. */
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps every byte as one char, so the image bytes survive the string handling.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Upload upload = new Upload();
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                upload.file = new File(uploadDir, uploads.size() + "_" + new File(fileName).getName());
                Files.write(upload.file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                upload.params.put(decode(name), decode(content));
            }
        }
        JSONObject json = new JSONObject();
        try {
            if (upload.file == null) {
                json.put("code", 1).put("msg", "파일이 없습니다.");
            } else {
                uploads.add(upload);
                String url = "http://www.webapp.example/upload/" + upload.file.getName();
                json.put("code", 0).put("msg", "").put("files", new JSONArray().put(new JSONObject().put("url", url)));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, json);
    }

    /** The site's pages, for the web view. */
    private void page(HttpExchange exchange) throws IOException {
        byte[] html = "<!DOCTYPE html><html><body>커뮤니티</body></html>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(name + "=\"");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
