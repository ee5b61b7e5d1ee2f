/*
 * Sends one POST request on the calling thread and reports the outcome through a listener. Success
 * requires HTTP 200 and a JSON body whose code field is 0; anything else is reported as a failure
 * with a response-code string. Socket timeouts are retried by calling postJson again with one
 * fewer retry, after the connection is closed; every other error fails at once.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReYunHttp {
    private ReYunHttp() {
    }


    /**
     * Receives onSuccess with the parsed JSON, or onFailure with the cause and a message; a
     * timed-out attempt that will be retried reports nothing.
     */
    public interface IReYunHttpListener {
        void onSuccess(int responseCode, JSONObject result);

        void onFailure(Throwable error, String responseString);
    }

    public static void postJson(Context context, String url, String jsonBody, IReYunHttpListener listener, int retryTimes) {
        HttpURLConnection conn = null;
        boolean shouldRetry = false;
        BufferedReader reader = null;
        try {
            CommonUtil.logi(ReYunConst.TAG, "========== Request Begin ==========");
            CommonUtil.logi(ReYunConst.TAG, "Request url:" + url);
            URL connUrl = new URL(url);
            conn = (HttpURLConnection) connUrl.openConnection();
            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            // A null body sends the POST without writing any output; otherwise the body is sent as
            // UTF-8 bytes.
            if (jsonBody != null) {
                CommonUtil.logi(ReYunConst.TAG, "Request data:\n" + jsonBody);
                conn.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(jsonBody.getBytes("UTF-8"));
                dos.flush();
                dos.close();
            }
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuilder result = new StringBuilder();
                String temp = null;
                while ((temp = reader.readLine()) != null) {
                    result.append(temp);
                }
                JSONObject json = new JSONObject(result.toString());
                // A missing or non-numeric code reads as -1 and so counts as a failure, with the
                // server's message field as the text.
                int _serverCode = json.optInt("code", -1);
                if (_serverCode == 0) {
                    listener.onSuccess(responseCode, json);
                } else {
                    listener.onFailure(new Exception("Request nubia server failed! response Code=" + _serverCode), json.optString("message"));
                }
            } else {
                listener.onFailure(new Exception("Request http server failed!"), "response Code=" + responseCode);
            }

        } catch (SocketTimeoutException e) {
            if (ReYunSDKManager.hasPolicy(64)) {
                e.printStackTrace();
            }
            // The SocketTimeoutException catch must come before IOException, of which it is a
            // subclass; with retries left, the retry runs after finally closes the connection.
            // Example: retryTimes 2 allows up to three attempts before reporting code -2.
            if (retryTimes == 0) {
                listener.onFailure(e, "response Code=-2");
            } else {
                shouldRetry = true;
            }
        } catch (MalformedURLException e) {
            if (ReYunSDKManager.hasPolicy(64)) {
                e.printStackTrace();
            }
            // MalformedURLException is also an IOException, so it is caught before the general
            // IOException and reported as -2 without a retry.
            listener.onFailure(e, "response Code=-2");
        } catch (IOException e) {
            // may be java.io.EOFException/java.net.UnknownHostException
            if (ReYunSDKManager.hasPolicy(64)) {
                e.printStackTrace();
            }
            listener.onFailure(e, "response Code=-3");
        } catch (JSONException e) {
            // org.json.JSONException
            if (ReYunSDKManager.hasPolicy(64)) {
                e.printStackTrace();
            }
            // -6 marks a body that is not valid JSON.
            listener.onFailure(e, "response Code=-6");
        } catch (Exception e) {
            // other exception
            if (ReYunSDKManager.hasPolicy(64)) {
                e.printStackTrace();
            }
            // -7 covers any other exception raised inside the request.
            listener.onFailure(e, "response Code=-7");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (shouldRetry) {
            // Recursion nests the attempts, so the end marker below is logged once per attempt,
            // innermost first.
            postJson(context, url, jsonBody, listener, retryTimes - 1);
        }
        CommonUtil.logi(ReYunConst.TAG, "********** Request End **********");
    }
}
