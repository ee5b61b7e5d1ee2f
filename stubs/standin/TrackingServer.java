/*
 * Stand-in for the tracking server, on loopback. It takes the three requests of
 * com.dradaria.reyun as the SDK sends them (form fields with a SHA-1 checksum): it answers
 * fetch_sys_time.do with the real current time, fetch_report_policy.do with the policies of its
 * data, and keeps every record that upload_data.do brings.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class TrackingServer {
    private final HttpServer mServer;
    private final JSONArray mPolicies;
    private volatile boolean mRefuseUploads;
    /** Paths asked, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Every uploaded record string (JSON text, or encrypted bytes as ISO-8859-1 chars). */
    public final List<String> records = new CopyOnWriteArrayList<String>();

    /**
     * @param policies the "data" array of fetch_report_policy.do: one object per app_key
     */
    public TrackingServer(JSONArray policies) throws IOException {
        mPolicies = policies;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/stat/", this::handle);
        mServer.start();
    }

    public static TrackingServer fromFile(String policyFile) throws Exception {
        return new TrackingServer(new JSONArray(new String(Files.readAllBytes(Paths.get(policyFile)),
                StandardCharsets.UTF_8)));
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** While set, uploads are answered with an error code and nothing is kept. */
    public void setRefuseUploads(boolean refuse) {
        mRefuseUploads = refuse;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> form = Wire.form(new String(Wire.readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8), true);
            if (!checksumOf(form).equals(form.get("checksum"))) {
                answer.put("code", 1003).put("message", "checksum");
            } else if (path.endsWith("/fetch_sys_time.do")) {
                answer.put("code", 0).put("data",
                        new JSONObject().put("sysTime", System.currentTimeMillis() / 1000));
            } else if (path.endsWith("/fetch_report_policy.do")) {
                answer.put("code", 0).put("data", mPolicies);
            } else if (path.endsWith("/upload_data.do")) {
                if (mRefuseUploads) {
                    answer.put("code", 1001).put("message", "refused");
                } else {
                    String data = form.get("data");
                    if ("1".equals(form.get("is_gzip"))) {
                        data = new String(Wire.readAll(new GZIPInputStream(new ByteArrayInputStream(
                                Base64.getDecoder().decode(data)))), StandardCharsets.UTF_8);
                    }
                    JSONArray rows = new JSONArray(data);
                    for (int i = 0; i < rows.length(); i++) {
                        records.add(rows.getString(i));
                    }
                    answer.put("code", 0);
                }
            } else {
                answer.put("code", 1001).put("message", "unknown api");
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** SHA-1 hex of every field but the checksum, as key=value in key order. */
    private static String checksumOf(Map<String, String> form) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!"checksum".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return Wire.hex(MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
