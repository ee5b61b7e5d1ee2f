/*
 * Owns the task ids, the open connections and the cancel marks, which send, cancel and the worker
 * threads all share. send hands out the next id at once and queues transfer on a cached pool, so a
 * caller can cancel by that id even before the work starts. transfer stores its connection under
 * the id so cancel can disconnect it, and it checks the cancel mark before each report.
 */
package cn.dradaria.paycomponent.netengine;

import android.content.Context;

import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.constant.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each POST on a background thread and reports it through its MessageHandler: a failed
 * connection (onBuildConnect 1), an HTTP status outside 2xx, a failed read (onProcessError
 * REQUEST_TIME_OUT), or the body stored in the BufferData and onProcessComplete 0. A cancelled
 * task reports nothing more.
 */
public class HttpDispatcher {
    /**
     * Ids start at 1, rise by one for each send, and are not reused.
     */
    private final AtomicInteger mNextId = new AtomicInteger(1);
    /**
     * Holds a task's connection only while its transfer runs; openConnection returns null before
     * and after that.
     */
    private final Map<Integer, HttpURLConnection> mConnections = new ConcurrentHashMap<Integer, HttpURLConnection>();
    /**
     * A mark stays once set, so a cancelled id stays silent for the rest of its transfer.
     */
    private final Map<Integer, Boolean> mCancelled = new ConcurrentHashMap<Integer, Boolean>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public HttpURLConnection openConnection(int taskid) {
        return mConnections.get(taskid);
    }

    public int send(final String url, final byte[] data, final BufferData payload,
            final HashMap<String, Object> headers, final MessageHandler callback, Context context) {
        // The id is taken before the task is queued, so the caller has it even if the thread has
        // not started.
        final int taskid = mNextId.getAndIncrement();
        mExecutor.execute(new Runnable() {
            public void run() {
                transfer(taskid, url, data, payload, headers, callback);
            }
        });
        return taskid;
    }

    public void cancel(int taskid, MessageHandler callback) {
        // The mark is set before disconnecting. A worker that then fails because of the disconnect
        // finds the task cancelled and reports nothing.
        mCancelled.put(taskid, true);
        HttpURLConnection conn = mConnections.remove(taskid);
        if (conn != null) {
            conn.disconnect();
        }
    }

    private boolean live(int taskid) {
        return !mCancelled.containsKey(taskid);
    }

    private void transfer(int taskid, String url, byte[] data, BufferData payload,
            HashMap<String, Object> headers, MessageHandler callback) {
        HttpURLConnection conn;
        int status;
        try {
            // Any failure from here through getResponseCode, such as a refused connection or a
            // timeout, is reported as a connect failure with result 1.
            conn = (HttpURLConnection) new URL(url).openConnection();
            mConnections.put(taskid, conn);
            conn.setConnectTimeout(Constant.sConnectTimeout);
            conn.setReadTimeout(Constant.sReadTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (headers != null) {
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    // Header values go through String.valueOf, so a null value is sent as the text
                    // "null".
                    conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            try (OutputStream os = conn.getOutputStream()) {
                os.write(data);
            }
            status = conn.getResponseCode();
        } catch (Exception e) {
            if (live(taskid)) {
                callback.buildConnect(taskid, 1);
            }
            // The connection is removed here too, so the map does not keep an entry for a failed
            // task.
            HttpURLConnection opened = mConnections.remove(taskid);
            if (opened != null) {
                opened.disconnect();
            }
            return;
        }
        try {
            // Example: a 404 reaches httpStatus with 404 and no body is read. A 204 counts as
            // success with an empty body.
            if (status < 200 || status >= 300) {
                if (live(taskid)) {
                    callback.httpStatus(taskid, status);
                }
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
            }
            // The body is stored even for a cancelled task; only the report is skipped.
            payload.setData(bos.toByteArray());
            if (live(taskid)) {
                callback.processComplete(taskid, 0);
            }
        } catch (Exception e) {
            // Any failure while reading the body is reported as REQUEST_TIME_OUT, whatever its
            // cause.
            if (live(taskid)) {
                callback.processError(taskid, ErrorCode.REQUEST_TIME_OUT, e);
            }
        } finally {
            // Runs on every path after the connection opened, including the early return for a bad
            // status.
            mConnections.remove(taskid);
            conn.disconnect();
        }
    }
}
