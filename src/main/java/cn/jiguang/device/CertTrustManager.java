/*
 * Builds a TLS trust manager anchored to one bundled root certificate and checks server chains
 * against it. The same class also works as a hostname verifier that delegates to the platform
 * default captured at class load. The constructor reads the certificate from the class's string
 * table, puts it in an empty in-memory key store and keeps the first X509TrustManager the factory
 * gives back. Any failure there is printed, and that field is left null. checkServerTrusted
 * rejects empty chains, checks the leaf's validity dates and then hands the chain to that trust
 * manager.
 */
package cn.jiguang.device;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cn.jiguang.log.Logger;

public final class CertTrustManager implements HostnameVerifier, X509TrustManager {

	/**
	 * Static, so it is shared by every instance; when true, verify returns false for every
	 * hostname without consulting the platform verifier.
	 */
	public static boolean verifyDisabled = false;

	/**
	 * Captured once when the class loads; verify refuses to delegate if this is null or is itself
	 * a CertTrustManager, so a verifier of this class is never delegated to.
	 */
	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Stays null if anything in the constructor throws, in which case checkServerTrusted rejects
	 * every chain with a CertificateException.
	 */
	private X509TrustManager defaultTrustManager;

	public CertTrustManager() {

		try {
			// The certificate type name comes from entry 5 of the string table.
			CertificateFactory certificateFactory = CertificateFactory.getInstance(strings[5]);

			// The certificate text in entry 6 is turned into bytes with the platform default
			// charset.
			InputStream in = new ByteArrayInputStream(strings[6].getBytes());
			X509Certificate rootCertificate = (X509Certificate) certificateFactory.generateCertificate(in);
			in.close();

			KeyStore.TrustedCertificateEntry entry = new KeyStore.TrustedCertificateEntry(rootCertificate);

			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream initialises an empty key store, which setEntry requires.
			ks.load(null, null);

			// Entry 7 is the alias; a trusted certificate entry takes no protection parameter,
			// hence null.
			ks.setEntry(strings[7], entry, null);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising from this key store makes the bundled root the only trust anchor, so
			// the system CA set is not consulted.
			tmf.init(ks);
			// Keeps the first X509TrustManager returned; if the factory returns none, the field
			// stays null.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) tm;
					break;
				}
			}
		} catch (Exception e) {
			// Exceptions are printed, not rethrown, so construction always completes even without
			// a usable trust manager.
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when the flag is set or the platform verifier is unusable; otherwise it
	 * returns the platform verifier's own result.
	 */
	public boolean verify(String hostname, SSLSession session) {
		if (verifyDisabled) {
			return false;
		}
		if (platformHostnameVerifier == null || platformHostnameVerifier instanceof CertTrustManager) {
			return false;
		}
		return platformHostnameVerifier.verify(hostname, session);
	}

	/**
	 * Logs the call and returns without throwing for any chain.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		Logger.debug(strings[0], strings[4]);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		Logger.debug(strings[0], strings[3]);

		// A null or empty chain is rejected before chain[0] is read.
		if (chain == null || chain.length == 0) {
			throw new CertificateException(strings[2]);
		}

		X509Certificate cert = chain[0];
		if (cert != null) {
			// Throws a CertificateException subclass if the current time lies outside the leaf
			// certificate's validity period.
			cert.checkValidity();
		}

		// validate the chain against the bundled root certificate
		if (defaultTrustManager == null) {
			throw new CertificateException("root certificate trust manager not available");
		}
		// Builds and checks the path up to the bundled root; any failure it throws propagates to
		// the TLS handshake.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		Logger.debug(strings[0], strings[1]);
		return defaultTrustManager.getAcceptedIssuers();
	}

	/**
	 * Filled once by the static block with eight entries; entry 0 is the first argument of every
	 * Logger call here, entries 1 to 4 are their messages, and entries 5 to 7 feed the
	 * constructor.
	 */
	private static final String strings[];
	// decodes the obfuscated string table
	static {
		// Each pass XORs the current value with a key that cycles over five values by character
		// position, interns it and stores it at the next index.
		String[] strings_tmp = new String[8];
		String value = "";
		int intern_mask = -1;
		int strings_idx = 0;
		decode:
		while (true) {
			char[] array = value.toCharArray();
			int array_len = array.length;
			int array_idx = 0;
			boolean array_bool = array_len > 1;
			while (true) {
				if (!array_bool) {
					int key_idx = array_idx;
					char[] target = array;
					while (true) {
						char ch = target[array_idx];
						int xor;
						switch (key_idx % 5) {
							case 0:
								xor = 126;
								break;
							case 1:
								xor = 57;
								break;
							case 2:
								xor = 39;
								break;
							case 3:
								xor = 61;
								break;
							default:
								xor = 83;
								break;
						}
						target[array_idx] = (char) (xor ^ ch);
						array_idx = key_idx + 1;
						if (array_len != 0) {
							break;
						}
						target = array;
						key_idx = array_idx;
						array_idx = array_len;
					}
					array_bool = true;
					continue;
				}
				if (array_len <= array_idx) {
					value = new String(array).intern();
					// intern_mask steps from -1 (default case) through 6, so exactly eight values
					// are stored before the array is published to strings.
					switch (intern_mask) {
						case 0:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 1;
							continue decode;
						case 1:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 2;
							continue decode;
						case 2:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 3;
							continue decode;
						case 3:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 4;
							continue decode;
						case 4:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 5;
							continue decode;
						case 5:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 6;
							continue decode;
						case 6:
							strings_tmp[strings_idx++] = value;
							strings = strings_tmp;
							break decode;
						default:
							strings_tmp[strings_idx++] = value;
							value = "";
							intern_mask = 0;
							continue decode;
					}
				}
				array_bool = false;
			}
		}
	}
}
