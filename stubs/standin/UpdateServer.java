/*
 * Stand-in for the update server of cn.dradaria.upgrade, on loopback. It answers
 * service/get_version.do from its data (the newest APK of each app, keyed by the app's unique_key,
 * with MD5 and size computed from the file, and a BSDIFF40 patch where the data names the old APK
 * that the caller has), serves the files with Range support and the content type that the SDK
 * checks, and keeps the reports of service/upgrade_report.do. Requests and answers use the SDK's
 * own wire format (AesFormatDataImpl).
 */
package standin;

import cn.dradaria.upgrade.util.encode.format.AesFormatDataImpl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServer {
    private final HttpServer mServer;
    private final JSONObject mSecrets;
    private final JSONArray mApps;
    private final File mBaseDir;
    /** Files served under /download/, by name. */
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    /** Paths asked, in order; a Range request adds its header value after the path. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The decoded parameters of every report. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();

    /**
     * @param data {"secrets": {auth_token_id: secret key}, "apps": [{"unique_key", "package_name",
     *             "version_code", "version_name", "apk", optional "old_apk", "is_force",
     *             "upgrade_content"}]}; file names are relative to baseDir
     */
    public UpdateServer(JSONObject data, File baseDir) throws Exception {
        mSecrets = data.getJSONObject("secrets");
        mApps = data.getJSONArray("apps");
        mBaseDir = baseDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static UpdateServer fromFile(String dataFile) throws Exception {
        File file = new File(dataFile);
        return new UpdateServer(new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)), file.getAbsoluteFile().getParentFile());
    }

    /** Base address, ending with "/", for the settings upgrade.domain and upgrade.domain.test. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? path : path + " " + range);
        try {
            if (path.startsWith("/download/")) {
                serveFile(exchange, mFiles.get(path.substring("/download/".length())), range);
                return;
            }
            Map<String, String> form = Wire.form(new String(Wire.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), false);
            String secret = mSecrets.optString(form.get("auth_token_id"), null);
            if (secret == null) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            JSONObject params = new JSONObject(AesFormatDataImpl.decrypt(form.get("data"), secret));
            JSONObject answer;
            if (path.endsWith("/service/get_version.do")) {
                answer = versionAnswer(params);
            } else if (path.endsWith("/service/upgrade_report.do")) {
                reports.add(params);
                answer = new JSONObject().put("code", 0);
            } else {
                answer = new JSONObject().put("code", 1001).put("message", "unknown api");
            }
            byte[] body = AesFormatDataImpl.encrypt(answer.toString(), secret).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject versionAnswer(JSONObject params) throws Exception {
        JSONObject data = new JSONObject().put("update", false);
        for (int i = 0; i < mApps.length(); i++) {
            JSONObject app = mApps.getJSONObject(i);
            if (!app.optString("unique_key").equals(params.optString("unique_key"))
                    || app.getInt("version_code") <= params.optInt("version_code")) {
                continue;
            }
            byte[] apk = Files.readAllBytes(new File(mBaseDir, app.getString("apk")).toPath());
            String md5 = md5(apk);
            String served = md5 + ".apk";
            mFiles.put(served, apk);
            data.put("update", true)
                    .put("check_sum_new", md5)
                    .put("file_size", apk.length)
                    .put("from_version_code", String.valueOf(params.optInt("version_code")))
                    .put("to_version_code", String.valueOf(app.getInt("version_code")))
                    .put("version", app.optString("version_name"))
                    .put("package_name", app.optString("package_name"))
                    .put("is_force", app.optBoolean("is_force"))
                    .put("upgrade_content", app.optString("upgrade_content"))
                    .put("silent_flag", 0);
            if (app.has("old_apk")) {
                byte[] old = Files.readAllBytes(new File(mBaseDir, app.getString("old_apk")).toPath());
                if (md5(old).equalsIgnoreCase(params.optString("check_sum"))) {
                    ByteArrayOutputStream patch = new ByteArrayOutputStream();
                    Diff.diff(old, apk, patch);
                    served = md5 + ".patch";
                    mFiles.put(served, patch.toByteArray());
                    data.put("check_sum_patch", md5(patch.toByteArray()))
                            .put("file_size", patch.size());
                }
            }
            data.put("apk_url", url() + "download/" + served);
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    /** Whole file with 200, or from "bytes=N-" on with 206; Content-Type as the SDK checks it. */
    private static void serveFile(HttpExchange exchange, byte[] file, String range) throws IOException {
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/ausp");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(file, from, file.length - from);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        return Wire.hex(MessageDigest.getInstance("MD5").digest(bytes));
    }
}
