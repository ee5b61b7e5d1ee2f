/*
 * Hostname verifier that forwards each check to the HttpsURLConnection default verifier held when
 * this class was first initialized.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
    // Captured before this verifier replaces the platform default
    private static final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        // The result is exactly the captured verifier's decision.
        return defaultVerifier.verify(host, session);
    }

}
