/*
 * Runs SWHTTPCallServer's POST calls against a local HTTP or HTTPS server on the loopback address
 * and checks what arrives and what comes back. FormServer is a minimal subclass that points both
 * URLs at the test server, adds a sign param and an X-Token header, and names the certificate
 * asset. start installs one handler that records the path, header and decoded form into the test's
 * fields and answers ok; tearDown stops the server. A 404, a refused connection or an untrusted
 * https server must all yield null.
 */
package com.brateria.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.HttpPost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SWHTTPCallServerTest {

	private HttpServer server;
	private String receivedPath;
	private String receivedToken;
	/**
	 * Accumulates across the requests of one test; later posts overwrite the same keys.
	 */
	private final Map<String, String> receivedForm = new HashMap<String, String>();

	/** A subclass as an app writes it: it signs every request and sets a header. */
	private static class FormServer extends SWHTTPCallServer {
		String url;
		String certificateName = "";

		@Override
		protected void requestParamInitialization(HashMap<String, String> reqParmas) {
			// Added on every call, so the server-side form holds it alongside the caller's own
			// params.
			reqParmas.put("sign", "签名");
		}

		@Override
		protected void requestHeadersInitialization(HttpPost post) {
			post.setHeader("X-Token", "token-1");
		}

		@Override
		protected String getHttpURL() {
			return url;
		}

		@Override
		protected String getHttpsURL() {
			return url;
		}

		@Override
		protected String getCertificateName() {
			return certificateName;
		}
	}

	@After
	public void tearDown() {
		// Every test starts a server through start, so server is set by the time this runs; zero
		// means stop without waiting for exchanges to finish.
		server.stop(0);
	}

	/** Records the form and answers "ok", or 404 under /missing. */
	private int start(HttpServer created) throws Exception {
		server = created;
		server.createContext("/", (HttpExchange exchange) -> {
			receivedPath = exchange.getRequestURI().getPath();
			receivedToken = exchange.getRequestHeaders().getFirst("X-Token");
			InputStream in = exchange.getRequestBody();
			// The body is a URL-encoded form, so ASCII decoding is enough; the pairs are then
			// URL-decoded as UTF-8, which is how the Chinese values must come back intact.
			for (String pair : new String(in.readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
				// Limit 2 keeps any further = inside the value.
				String[] kv = pair.split("=", 2);
				receivedForm.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			// Only the /missing path gets 404; the body is ok either way.
			exchange.sendResponseHeaders(receivedPath.equals("/missing") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// Bound to port 0, so the system picks a free port; the real one is read back here.
		return server.getAddress().getPort();
	}

	private static HashMap<String, String> form() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", "张三");
		return params;
	}

	private int startHttps() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(getClass().getResourceAsStream("/localhost.p12"), "changeit".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// The server side needs only its own key; null trust managers and random source take the
		// defaults.
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return start(https);
	}

	@Test
	public void httpPostSendsFormAndHeaderAndReturnsBody() throws Exception {
		int port = start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
		FormServer call = new FormServer();
		call.url = "http://127.0.0.1:" + port + "/form";

		assertEquals("ok", call.callServerHttpPost(form()));
		assertEquals("/form", receivedPath);
		assertEquals("张三", receivedForm.get("name"));
		assertEquals("签名", receivedForm.get("sign"));
		assertEquals("token-1", receivedToken);

		assertEquals("ok", call.callServerHttpPost("http://127.0.0.1:" + port + "/other", form()));
		assertEquals("/other", receivedPath);
		assertEquals("ok", call.callServerHttpPost(form(), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void httpPostReturnsNullOnNotFoundAndOnRefusedConnection() throws Exception {
		int port = start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
		FormServer call = new FormServer();
		assertNull(call.callServerHttpPost("http://127.0.0.1:" + port + "/missing", form()));

		// Binding and then closing frees a port nothing listens on, so the post meets a refused
		// connection.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertNull(call.callServerHttpPost("http://127.0.0.1:" + closed.getLocalPort() + "/form", form()));
	}

	@Test
	public void httpsPostTrustsOnlyCertificateFromAssets() throws Exception {
		FormServer call = new FormServer();
		call.httpsPort = startHttps();
		call.certificateName = "localhost.pem";
		call.url = "https://localhost:" + call.httpsPort + "/form";

		HashMap<String, String> params = form();
		assertEquals("ok", call.callServerHttpsPost(params));
		assertEquals("张三", receivedForm.get("name"));
		assertEquals("签名", receivedForm.get("sign"));
		assertEquals("token-1", receivedToken);
		// The https call is expected to empty the caller's map after sending it.
		assertTrue(params.isEmpty());

		assertEquals("ok", call.callServerHttpsPost("https://localhost:" + call.httpsPort + "/other", form()));
		assertEquals("/other", receivedPath);
		assertEquals("ok", call.callServerHttpsPost(form(), RuntimeEnvironment.getApplication()));

		// With an asset that can't be opened, SWHttpsClient logs and keeps the default trust, and
		// the test expects the post then to fail with null.
		call.certificateName = "missing.pem";
		assertNull(call.callServerHttpsPost(form()));
	}
}
