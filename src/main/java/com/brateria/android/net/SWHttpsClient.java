package com.brateria.android.net;

import android.content.Context;

import com.brateria.android.application.SWApplication;
import com.brateria.android.toolkit.base.SWLog;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 信任assets中服务器证书的https请求
 */
public class SWHttpsClient extends DefaultHttpClient {

	/**
	 * port becomes the scheme's default port, used for https URLs that name no port.
	 */
	public SWHttpsClient(Context context, String certificateName, int port) {
		// A certificate that is empty or can't be read leaves the default trust in place.
		SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
		try {
			factory = new SSLSocketFactory(getTrustStore(context, certificateName));
		} catch(Exception e) {
			SWLog.LogE("SWHttpsClient | certificate " + certificateName + " : " + e.getMessage());
		}
		// The SocketFactory form of Scheme: on Android the framework's own SSLSocketFactory, which has
		// only the old interface, is loaded ahead of httpclient's.
		getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, port));
	}

	/**
	 * Needs SWApplication to exist already, since the certificate is read from its assets.
	 */
	public SWHttpsClient(String certificateName, int port) {
		this(SWApplication.getInstance(), certificateName, port);
	}

	/**
	 * 读取assets中的X.509证书
	 */
	private KeyStore getTrustStore(Context context, String certificateName) throws Exception {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) creates an empty store; setCertificateEntry needs a loaded store.
		trustStore.load(null, null);
		InputStream in = context.getAssets().open(certificateName);
		try {
			// The store holds only this one entry, so servers are trusted only through this
			// certificate.
			trustStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
		} finally {
			// Closed even when the certificate can't be parsed.
			in.close();
		}
		return trustStore;
	}
}
