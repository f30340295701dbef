/*
 * Extends Apache's SSLSocketFactory but makes every socket through its own TLS SSLContext. That
 * context is initialised with a trust manager whose check methods return without throwing and
 * whose accepted-issuer list is empty, and the hostname verifier is set to allow all names. The
 * key store passed in only satisfies the superclass constructor.
 */
package com.lanritro.utils.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The app's socket factory for its https hosts: it accepts the servers' certificates without a
 * trust chain and does not check host names.
 */
public class SSLFactory extends SSLSocketFactory {
	/**
	 * Field initializers run after super(...) returns, so this context exists before init below
	 * but not while the superclass constructor runs.
	 */
	private final SSLContext mSslContext = SSLContext.getInstance("TLS");

	public SSLFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(loaded(truststore));
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		mSslContext.init(null, new TrustManager[] { trustAll }, null);
		setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	/**
	 * The key store is used empty when the caller did not load it.
	 */
	private static KeyStore loaded(KeyStore truststore) throws KeyStoreException, NoSuchAlgorithmException {
		try {
			// load(null, null) initialises the store so the superclass can use it. Its checked
			// CertificateException and IOException are rewrapped as KeyStoreException to fit the
			// declared throws list.
			truststore.load(null, null);
		} catch (CertificateException e) {
			throw new KeyStoreException(e);
		} catch (IOException e) {
			throw new KeyStoreException(e);
		}
		return truststore;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Sockets layered over an existing connection also come from mSslContext rather than from
		// the superclass's context.
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}
}
