/*
 * Stand-in for the store server and the DNS-over-HTTPS service the app asks, which can't be had
 * here: one small HTTP server on a loopback address that serves the catalogue in a data folder
 * (stubs/data). POST .../appnewest and .../applist read the form as ApiClient writes it and answer
 * encrypted as JniAesUtil reads it; GET /resolve?name=HOST answers {"Answer":[{"data": ip}]}; any
 * other GET is a file of the data folder, with Range.
 */
package stub.store;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrira.jni.JniApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StoreServer {

    public final HttpServer http;
    public final File dataDir;
    public final String appKey;
    /** The catalogue: "apps" for the list, "updates" for the update check. */
    public JSONObject data;
    /** Names /resolve answers before this machine's resolver; a null address answers no Answer. */
    public final Map<String, String> names = new HashMap<>();
    /** The headers of the last request, whatever its path. */
    public volatile Headers lastHeaders;
    public final JniApi aes = new JniApi();

    public StoreServer(String host, File dataDir, String appKey) throws Exception {
        this.dataDir = dataDir.getCanonicalFile();
        this.appKey = appKey;
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "store.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 0), 0);
        http.createContext("/api/", this::api);
        http.createContext("/resolve", this::resolve);
        http.createContext("/", this::file);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String base() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void api(HttpExchange ex) throws IOException {
        Map<String, String> form = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String utc = ex.getRequestHeaders().getFirst("utctime");
        String params;
        try {
            params = new String(aes.decodeAES((appKey + utc).getBytes(), Base64.getDecoder().decode(form.get("key"))));
            aes.decodeAES(utc.getBytes(), Base64.getDecoder().decode(form.get("dev")));
            if (!"2".equals(form.get("t"))) {
                throw new IllegalArgumentException("t");
            }
        } catch (RuntimeException e) {
            send(ex, 444, new byte[0]);
            return;
        }
        String json;
        try {
            json = ex.getRequestURI().getPath().contains("appnewest") ? newest(params).toString() : list().toString();
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
            return;
        }
        byte[] body = aes.encodeAES(appKey.getBytes(), new byte[0], json.getBytes(StandardCharsets.UTF_8));
        send(ex, 200, Base64.getEncoder().encode(body));
    }

    /** The highest version the data holds of the package named in "packname=P,version=V". */
    JSONObject newest(String params) throws Exception {
        String pkg = "";
        for (String kv : params.split(",")) {
            if (kv.startsWith("packname=")) {
                pkg = kv.substring("packname=".length());
            }
        }
        JSONObject best = new JSONObject();
        JSONArray updates = data.getJSONArray("updates");
        for (int i = 0; i < updates.length(); i++) {
            JSONObject u = updates.getJSONObject(i);
            if (pkg.equals(u.getString("pkgname")) && u.getInt("version") > best.optInt("version", Integer.MIN_VALUE)) {
                best = new JSONObject(u.toString());
                best.put("url", base() + "/" + u.getString("url"));
            }
        }
        return best;
    }

    JSONArray list() throws Exception {
        JSONArray apps = new JSONArray(data.getJSONArray("apps").toString());
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            app.put("url", base() + "/" + app.getString("url"));
            if (!app.optString("ico").isEmpty()) {
                app.put("ico", base() + "/" + app.getString("ico"));
            }
        }
        return apps;
    }

    /**
     * Unlike the public JSON DNS-over-HTTPS services, which give a Status and each record's type
     * and TTL, this answer holds only the data of one address and ignores any type parameter, and
     * a name that can't be resolved gets an empty object with no Status code.
     */
    void resolve(HttpExchange ex) throws IOException {
        String name = query(ex.getRequestURI().getRawQuery()).get("name");
        JSONObject answer = new JSONObject();
        try {
            String ip = names.containsKey(name) ? names.get(name) : InetAddress.getByName(name).getHostAddress();
            if (ip != null) {
                answer.put("Answer", new JSONArray().put(new JSONObject().put("data", ip)));
            }
        } catch (Exception e) {
            // no Answer
        }
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    void file(HttpExchange ex) throws IOException {
        File f = new File(dataDir, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!f.getPath().startsWith(dataDir.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        byte[] all = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, all);
            return;
        }
        // Only the start of a bytes=N- range is read, so an end such as bytes=0-99 is ignored and
        // everything from N to the file's end comes back, where an HTTP server would send just the
        // bytes asked for.
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= all.length) {
            send(ex, 416, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        byte[] rest = new byte[all.length - from];
        System.arraycopy(all, from, rest, 0, rest.length);
        send(ex, 206, rest);
    }

    static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    void send(HttpExchange ex, int code, byte[] body) throws IOException {
        lastHeaders = ex.getRequestHeaders();
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
