/*
 * Installs process-wide HTTPS defaults for HttpsURLConnection: a hostname verifier and a TLS
 * socket factory built around this trust manager. Both delegate to the platform. Every certificate
 * check goes to the system default X509 trust manager, and hostname checks go to the verifier that
 * was the default before installation. installTrustAll replaces the verifier first and then builds
 * the TLS context, so if context creation fails, only the verifier is replaced.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertsManager implements X509TrustManager {

    private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};

    // Looks up the platform's default X509 trust manager
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            // The trust manager is looked up afresh on every check; initializing with a null
            // KeyStore selects the system default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    @Override
    public void checkClientTrusted(
            java.security.cert.X509Certificate[] chain,
            String authType)
            throws CertificateException {
        systemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(
            java.security.cert.X509Certificate[] chain,
            String authType)
            throws CertificateException {
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // This is always an empty array, whatever the system trust store contains.
        return acceptedIssuers;
    }

    private static TrustManager[] trustManagers;

    public static void installTrustAll() {
        SSLContext context = null;

        // Constructing the verifier here initializes its class, so it captures the current default
        // before setDefaultHostnameVerifier replaces it.
        HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
        // The trust manager array is created once and reused on repeated installs.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllCertsManager()};
        }

        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if (context != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
    }
}
