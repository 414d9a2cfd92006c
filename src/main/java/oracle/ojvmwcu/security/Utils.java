/*
 * Static helpers used at call time by the generated wrappers inside the database: credentials for
 * HTTP authentication, a TLS context that trusts both the JDK defaults and certificates saved
 * earlier, and a way to fetch and save a server's certificate chain. Credentials live in static
 * fields, so they are shared by the whole JVM and read again at every authentication challenge.
 * grabAndSaveCertificate writes the truststore file that getSSLContext reads, so certificates must
 * be saved before the context is built for them to count.
 */
package oracle.ojvmwcu.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Credentials and trusted certificates for the generated wrappers' calls. Certificates saved by
 * grabAndSaveCertificate are kept in the truststore file that the system property
 * ojvmwcu.truststore names, by default ojvmwcu_truststore.jks in user.home.
 */
public class Utils {

	/**
	 * This flag is set to true by setCredentials and is never reset in this class.
	 */
	public static boolean isSetCredentials = false;
	private static String user;
	private static String password;
	private static final char[] TRUSTSTORE_PASSWORD = "changeit".toCharArray();

	public static void setCredentials(String usr, String pwd) {
		user = usr;
		password = pwd;
		isSetCredentials = true;
	}

	/** Answers the services' authentication challenges with the credentials set. */
	public static void setDefaultAuthenticator() {
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The static fields are read at each challenge, so credentials changed after the
				// authenticator is installed still take effect; before setCredentials has run,
				// password is null and this call throws.
				return new PasswordAuthentication(user, password.toCharArray());
			}
		});
	}

	/**
	 * The ojvmwcu.truststore system property overrides the default path, which is
	 * ojvmwcu_truststore.jks in user.home.
	 */
	public static String getTruststore() {
		return System.getProperty("ojvmwcu.truststore",
				System.getProperty("user.home") + File.separator + "ojvmwcu_truststore.jks");
	}

	static KeyStore loadTruststore() throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		File file = new File(getTruststore());
		// A missing file yields an empty store, so the first grabAndSaveCertificate call creates
		// the file.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, TRUSTSTORE_PASSWORD);
			}
		} else {
			store.load(null, null);
		}
		return store;
	}

	static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		// The first trust manager the factory returns is the one used.
		return (X509TrustManager) factory.getTrustManagers()[0];
	}

	/** A TLS context that trusts the default certificates and the saved ones. */
	public static SSLContext getSSLContext() {
		try {
			ArrayList<X509TrustManager> managers = new ArrayList<X509TrustManager>();
			// Passing null gives the JDK's default trust, which is always present; the saved
			// store's manager is added second, and only when the store holds entries.
			managers.add(trustManager(null));
			KeyStore saved = loadTruststore();
			if (saved.size() > 0) {
				managers.add(trustManager(saved));
			}
			X509TrustManager any = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// Client checks use only the default trust manager.
					managers.get(0).checkClientTrusted(chain, authType);
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					CertificateException last = null;
					// The chain is accepted as soon as any manager accepts it, and if all reject
					// it the last rejection is rethrown; the list is never empty, so last is set
					// by the time it is thrown.
					for (X509TrustManager manager : managers) {
						try {
							manager.checkServerTrusted(chain, authType);
							return;
						} catch (CertificateException e) {
							last = e;
						}
					}
					throw last;
				}

				public X509Certificate[] getAcceptedIssuers() {
					ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>();
					for (X509TrustManager manager : managers) {
						for (X509Certificate issuer : manager.getAcceptedIssuers()) {
							issuers.add(issuer);
						}
					}
					return issuers.toArray(new X509Certificate[0]);
				}
			};
			SSLContext context = SSLContext.getInstance("TLS");
			// The context has no key managers and no explicit random source, so the provider's
			// defaults are used.
			context.init(null, new TrustManager[] { any }, null);
			return context;
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("Cannot build the TLS context from " + getTruststore(), e);
		}
	}

	/** Makes HTTPS connections trust the default certificates and the saved ones. */
	public static void setSSLContext() {
		// The factory applies to every HttpsURLConnection created later in this JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(getSSLContext().getSocketFactory());
	}

	/**
	 * Fetches the certificate chain that the server at host:port presents and saves it into the
	 * truststore.
	 */
	public static void grabAndSaveCertificate(String host, String port) throws Exception {
		// A one-element array lets the anonymous trust manager store the chain it sees in a
		// variable the method can read afterwards.
		X509Certificate[][] chain = new X509Certificate[1][];
		X509TrustManager recorder = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
				throw new CertificateException("no client certificates here");
			}

			// Any chain is accepted and recorded, so the handshake completes even with a
			// certificate that is not yet trusted.
			public void checkServerTrusted(X509Certificate[] certificates, String authType) {
				chain[0] = certificates;
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { recorder }, null);
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, Integer.parseInt(port))) {
			socket.startHandshake();
		}
		KeyStore store = loadTruststore();
		for (int i = 0; i < chain[0].length; i++) {
			// Aliases take the form host:port-index, with index 0 for the leaf; fetching the same
			// host and port again overwrites those aliases.
			store.setCertificateEntry(host + ":" + port + "-" + i, chain[0][i]);
		}
		// The whole store is rewritten to the file, including entries that were loaded from it.
		try (OutputStream out = new FileOutputStream(getTruststore())) {
			store.store(out, TRUSTSTORE_PASSWORD);
		}
	}
}
