/*
 * Runs HttpConnection against a local JDK HttpServer that echoes each request back as one line:
 * method, URI, body and the X-Game header. The server also adds two X-Answer headers. The tests
 * check status codes, body bytes, multi-valued headers, writing the body to a file, and how a
 * transport failure maps to one of the error codes the caller passes in. execute returns null on
 * success and otherwise an error object whose getCode is one of those codes.
 */
package com.eltanix.bf_http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.testing.GameTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

public class HttpConnectionTest extends GameTestBase
{
	/**
	 * Distinct codes handed to execute for network, domain and other failures; execute reports
	 * back whichever one fits, so tests compare against these.
	 */
	private static final int NETWORK = 1, DOMAIN = 2, FAILED = 3;
	private HttpServer m_server;
	private String m_base;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the OS pick a free port, and m_base is built from the bound address so tests
		// never depend on a fixed port.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read to its end, so a GET with no body echoes as an empty string, which
			// gives the double space in "GET /missing?x=1  dragons".
			for (int b; (b = in.read()) != -1; )
				body.write(b);
			// For a POST to /save with body level=3 and no X-Game header this gives "POST /save
			// level=3 null", since getFirst returns null and concatenation prints it.
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " " + exchange.getRequestHeaders().getFirst("X-Game")).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Answer", "one");
			exchange.getResponseHeaders().add("X-Answer", "two");
			// Only the /missing path answers 404; getPath drops the query, so /missing?x=1 still
			// matches. The declared length must equal the bytes written.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		m_server.start();
		m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		m_server.stop(0);
	}

	@Test
	public void getAndPostAnswerCodeBodyAndHeaders() throws Exception
	{
		HttpConnection get = new HttpConnection(new OkHttpClient(), m_base + "/missing?x=1");
		get.addHeader("X-Game", "dragons");
		// A 404 still makes execute return null: an HTTP error status is read through
		// getResponseCode, not reported as an error.
		assertNull(get.execute("GET", "/missing", NETWORK, DOMAIN, FAILED));
		assertEquals(404, get.getResponseCode());
		assertEquals("GET /missing?x=1  dragons", new String(get.getResponseData(), StandardCharsets.UTF_8));
		// Both values of the repeated header come back in the order the server added them.
		assertArrayEquals(new String[] { "one", "two" }, get.getResponseHeaderValues("X-Answer"));

		HttpConnection post = new HttpConnection(new OkHttpClient(), m_base + "/save");
		post.setTimeoutSec(5);
		post.setBody("level=3".getBytes(StandardCharsets.UTF_8));
		assertNull(post.execute("POST", "/save", NETWORK, DOMAIN, FAILED));
		assertEquals(200, post.getResponseCode());
		// No X-Game header was added to this request, so the echo ends in null.
		assertEquals("POST /save level=3 null", new String(post.getResponseData(), StandardCharsets.UTF_8));
	}

	@Test
	public void downloadGoesToTheFile() throws Exception
	{
		File target = new File(ApplicationContext.getMainApplicationInstance().getFilesDir(), "download.txt");
		HttpConnection download = new HttpConnection(new OkHttpClient(), m_base + "/file");
		// With a body file set, the response bytes go to that file and getResponseData is left
		// empty, as the length check below shows.
		download.setResponseBodyFile(target.getPath());
		assertNull(download.execute("GET", "/file", NETWORK, DOMAIN, FAILED));
		assertEquals("GET /file  null", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		assertEquals(0, download.getResponseData().length);
	}

	@Test
	public void transportFailureIsANetworkErrorOnlyWhileOffline() throws Exception
	{
		// With the server stopped the connection fails. The same failure gives NETWORK while
		// setNetwork(-1) holds and FAILED once Wi-Fi is reported.
		m_server.stop(0);
		setNetwork(-1);
		assertEquals(NETWORK, new HttpConnection(new OkHttpClient(), m_base + "/").execute("GET", "/", NETWORK, DOMAIN, FAILED).getCode());

		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals(FAILED, new HttpConnection(new OkHttpClient(), m_base + "/").execute("GET", "/", NETWORK, DOMAIN, FAILED).getCode());
	}
}
