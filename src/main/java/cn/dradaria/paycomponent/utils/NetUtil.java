/*
 * Synchronous POST helpers. Every public post method funnels into post, which opens one
 * connection, writes the body in Constant.charset, checks the status and reads the whole answer
 * back as a string. Calls block until the answer arrives or a timeout fires, so they belong off
 * the main thread.
 */
package cn.dradaria.paycomponent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dradaria.paycomponent.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP POSTs to the pay server with Constant's timeouts. A status other than 2xx throws
 * IOException.
 */
public class NetUtil {

    public static String doPost(String url, StringBuffer body) throws IOException {
        // The caller's buffer must already hold encoded form pairs; nothing is escaped here.
        return post(url, body.toString(), "application/x-www-form-urlencoded; charset=utf-8");
    }

    /**
     * Same as doPost; used for requests built without the common parameters.
     */
    public static String doPost1(String url, StringBuffer body) throws IOException {
        return doPost(url, body);
    }

    public static String upJson(String url, String json) throws IOException {
        return post(url, json, "application/json; charset=utf-8");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String post(String url, String body, String contentType) throws IOException {
        // openConnection does not touch the network yet, so it can sit before the try; the finally
        // still disconnects every connection opened here.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(Constant.sConnectTimeout);
            conn.setReadTimeout(Constant.sReadTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(Constant.charset));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                // Example: a 500 throws IOException "HTTP 500 from" plus the url, and the body is
                // never read.
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                // Decoded with the same charset that encoded the request body.
                return bos.toString(Constant.charset);
            }
        } finally {
            // Runs on success, on a bad status and on any I/O failure.
            conn.disconnect();
        }
    }
}
