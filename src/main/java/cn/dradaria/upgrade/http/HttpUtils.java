/*
 * Sends parameter strings to the update server with an HTTP POST and turns the reply into a
 * decoded string. post reads the body on 200 and the error stream on 600, and maps 599 to the
 * SERVER_BUSY marker. Every other code yields null. Any body it reads is passed through
 * CommonUtils.decodeResult with the same auth pair. postReport builds the parameter string from a
 * map with CommonUtils.encodeParam, sends it through post, and reduces the reply to a boolean with
 * ReportResponse.isOK. Network failures in post are logged and rethrown, while postReport swallows
 * them and returns false.
 */
package cn.dradaria.upgrade.http;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.ReportResponse;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Returned as is, without decoding, so callers can compare it with equals before parsing.
     */
    public static final String SERVER_BUSY = "server_busy";

    /**
     * send params to specific server url with POST method
     * 
     * @param parameter post string which contain parameters of client
     * @param urlString url of Server
     * @return decoded response string, SERVER_BUSY, or null when there is no content
     * @throws IOException
     */
    public static String post(String urlString, String parameter, String authId, String authKey)
            throws IOException {
        String jsonResult = null;
        URL url = null;
        HttpURLConnection httpClient = null;
        try {
            try {
                url = new URL(urlString);
                httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setDoOutput(true);// 使用输出流

                httpClient.setRequestMethod("POST"); // 以Post方式提交表单
                httpClient.setUseCaches(false);// Post Method not use Caches
                // Both timeouts are 5000 ms, so a silent server fails with an IOException after
                // about five seconds at each stage.
                httpClient.setConnectTimeout(5000);
                httpClient.setReadTimeout(5000);
                DataOutputStream dos = new DataOutputStream(httpClient.getOutputStream());
                // DataOutputStream.writeBytes keeps only the low byte of each char, so the
                // parameter string goes out one byte per character.
                dos.writeBytes(parameter);
                dos.flush();
                // This call sends the request and blocks until the status line arrives, so it also
                // raises any connect or read IOException.
                int responseCode = httpClient.getResponseCode();
                NuLog.d(TAG, "HttpResponseCode:" + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream istream = httpClient.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(istream);
                    StringBuilder builder = new StringBuilder();
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(bis));
                    String tmp = null;
                    // Each line gets a "\n" back, so a body of two lines "a" and "b" becomes
                    // "a\nb\n", with a trailing newline.
                    while ((tmp = bufReader.readLine()) != null) {
                        builder.append(tmp).append("\n");
                    }
                    jsonResult = builder.toString();
                    istream.close();
                } else if (responseCode == 600) {
                    // the server reports encryption errors with status 600 on the error stream
                    InputStream istream = httpClient.getErrorStream();
                    BufferedInputStream bis = new BufferedInputStream(istream);
                    StringBuilder builder = new StringBuilder();
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(bis));
                    String tmp = null;
                    while ((tmp = bufReader.readLine()) != null) {
                        builder.append(tmp).append("\n");
                    }
                    istream.close();
                    jsonResult = builder.toString();
                    NuLog.e(TAG, "encrypt 600 Error!!!:" + builder.toString());
                } else if (responseCode == 599) {
                    // Codes other than 200, 599 and 600 leave jsonResult null, so post returns
                    // null for them.
                    jsonResult = SERVER_BUSY;
                }
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    NuLog.e(TAG, "getVersion error response code is " + responseCode);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                NuLog.e(TAG, "getVersion error " + e.getMessage()
                        + "  check whether you network traffic is normal?");
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                NuLog.e(TAG, "getVersion error " + e.getMessage() + "  network is not available?");
                throw e;
            }

        } finally {
            // Runs on success and on a rethrown exception alike, so the connection is always
            // released.
            if (httpClient != null) {
                httpClient.disconnect();
                httpClient = null;
            }

        }
        NuLog.d(TAG, "httpContent:" + jsonResult);
        String decodeResult = null;
        // Null or empty bodies give a null result. Everything except the busy marker is decoded
        // with the same authId and authKey.
        if (jsonResult != null && !TextUtils.isEmpty(jsonResult)) {
            if (!jsonResult.equals(SERVER_BUSY)) {
                decodeResult = CommonUtils.getInstance().decodeResult(jsonResult, authId, authKey);
            } else {
                decodeResult = jsonResult;
            }
        }
        return decodeResult;
    }

    public static boolean postReport(Map<String, Object> infoMap, String urlString, String authId,
            String authKey) {
        boolean result = false;
        // Returns false at once, without any network call, when the map is null or the URL or
        // either auth string is empty.
        if (infoMap == null || TextUtils.isEmpty(urlString) || TextUtils.isEmpty(authId)
                || TextUtils.isEmpty(authKey))
            return result;
        try {
            String parameter = CommonUtils.getInstance().encodeParam(infoMap, authId, authKey);
            String jsonResult = HttpUtils.post(urlString, parameter, authId, authKey);
            NuLog.w(TAG, "post json string:" + jsonResult);
            // Success depends only on ReportResponse.isOK of the decoded reply; the HTTP status is
            // not checked here.
            result = ReportResponse.isOK(jsonResult);
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.w(TAG, "e:" + e.getMessage());
        } catch (Exception e) {
            NuLog.w(TAG, "e:" + e.getMessage());
        }
        return result;
    }
}
