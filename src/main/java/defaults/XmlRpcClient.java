/*
 * Holds the settings for XML-RPC calls over HTTP or HTTPS: the target URL, default headers, option
 * bit flags, an optional proxy, trust and key managers, and a timeout. The constructor reads the
 * flag word once. It fills the header map, installs a custom trust manager when
 * FLAGS_SSL_IGNORE_UNTRUSTED_SERVER_CERTS is set, and builds an HTTP proxy from system properties
 * when FLAGS_USE_PROXY is set. call hands the method name and params to a new RequestThread each
 * time. That inner class reads the outer fields through hasOption and trustManagers when
 * prepareConnection sets up a connection.
 */
package defaults;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class XmlRpcClient {

    public static final int FLAGS_NONE = 0;

    /**
     * The flags are distinct bits (64, 128, 1024), so they combine with bitwise OR and hasOption
     * tests each one on its own.
     */
    public static final int FLAGS_SSL_IGNORE_INVALID_HOST = 64;
    public static final int FLAGS_SSL_IGNORE_UNTRUSTED_SERVER_CERTS = 128;

    public static final int FLAGS_USE_PROXY = 1024;

    public URL url;
    public Proxy proxy;
    public TrustManager[] trustManagers;

    public KeyManager[] keyManagers;
    /**
     * Keyed by request id; ConcurrentHashMap rejects null keys and values, in this map and in
     * headers.
     */
    public Map<Long, RequestThread> activeRequests = new ConcurrentHashMap<Long, RequestThread>();
    public Map<String, String> headers = new ConcurrentHashMap<String, String>();
    private final int options;
    public int timeout;

    public XmlRpcClient(URL url, String userAgent, int options) {
        this.url = url;
        this.options = options;

        headers.put("Content-Type", "text/xml; charset=utf-8");
        headers.put("User-Agent", userAgent);

        if (hasOption(FLAGS_SSL_IGNORE_UNTRUSTED_SERVER_CERTS)) {
            // The installed manager accepts any client and reports null accepted issuers. For
            // servers, it builds the platform default trust manager from a null KeyStore and
            // passes the check to the first manager, so server chains are still checked against
            // the default trust store.
            this.trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    try {
                        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        factory.init((KeyStore) null);
                        ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(certs, authType);
                    } catch (NoSuchAlgorithmException | KeyStoreException e) {
                        // Wrapping is needed because checkServerTrusted may only throw
                        // CertificateException.
                        throw new CertificateException(e);
                    }
                }
            }};
        }


		if(hasOption(FLAGS_USE_PROXY)) {
			Properties properties = System.getProperties();
			String host = properties.getProperty("http.proxyHost");
			// A missing port defaults to "0", which the next check rejects; a non-numeric port
			// throws NumberFormatException out of the constructor.
			int port = Integer.parseInt(properties.getProperty("http.proxyPort", "0"));
			
			// A proxy is built only for a positive port and a non-empty host other than the
			// literal "null"; otherwise proxy stays null.
			if(port > 0 && host != null && host.length() > 0 && !host.equals("null")) {
				this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
			}
		}

    }

    public XmlRpcClient(URL url) {
        // Passes FLAGS_NONE, so no proxy or custom trust manager is set and trustManagers stays
        // null.
        this(url, "aXMLRPC", FLAGS_NONE);
    }


    public Object call(String method, Object... params) {
        return new RequestThread().invoke(method, params);
    }

    public boolean hasOption(int option) {
        // Example: with options 1152 (1024|128), option 128 gives 128, which is non-zero, so true;
        // option 64 gives 0, so false.
        return (option & options) != 0;
    }

    private class XmlRpcException extends RuntimeException {
    }

    private class RequestThread extends Thread {
        private Object[] params;
        private String methodName;
        private volatile boolean cancelled;
        private HttpURLConnection connection;
        private long requestId;

        public Object invoke(String method, Object[] params) {
            throw new UnsupportedOperationException("Method not decompiled:  apa.C1178a.mo10208a(java.lang.String, java.lang.Object[]):java.lang.Object");
        }

        @Override
        public void run() {
        }

        private HttpURLConnection prepareConnection(URLConnection urlConnection) {
            HttpURLConnection httpConnection;
            // Non-HTTP connections are rejected before any cast, so the casts below cannot fail.
            if (!(urlConnection instanceof HttpURLConnection)) {
                throw new IllegalArgumentException("The URL is not valid for a http connection.");
            }

            if (!(urlConnection instanceof HttpsURLConnection)) {
                httpConnection = (HttpURLConnection) urlConnection;
            } else {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                // The installed verifier passes each check to the default HostnameVerifier, so
                // host checking matches the platform default.
                if (hasOption(FLAGS_SSL_IGNORE_INVALID_HOST)) {
                    httpsConnection.setHostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }

                    });
                }
                if (trustManagers != null) {
                    try {
                        // Each pass builds a context from keyManagers and trustManagers and sets
                        // its socket factory. The factory from the last context created (SSL, if
                        // both succeed) stays on the connection. Any exception returns null
                        // instead of a connection, and callers must handle that.
                        for (String algorithm : new String[]{"TLS", "SSL"}) {
                            SSLContext sslcontext = SSLContext.getInstance(algorithm);
                            sslcontext.init(keyManagers, trustManagers, new SecureRandom());
                            SSLSocketFactory socketFactory = sslcontext.getSocketFactory();
                            httpsConnection.setSSLSocketFactory(socketFactory);
                        }
                    } catch (Exception e) {
                        return null;
                    }
                }

                httpConnection = httpsConnection;
            }

            return httpConnection;
        }
    }
}
