/*
 * Helpers that the stand-in servers (PayServer, TrackingServer, UpdateServer) share: reading a
 * request body, splitting form fields and writing digests as hex.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

final class Wire {
    private Wire() {
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** The k=v fields of a body joined by "&", in key order; URL-decoded when asked. */
    static Map<String, String> form(String body, boolean urlDecoded) throws IOException {
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                form.put(urlDecoded ? URLDecoder.decode(key, "UTF-8") : key, urlDecoded ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        return form;
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
