/*
 * Checks the downloader against a local HttpServer that records the Authorization header and sends
 * a two-line UTF-8 body. Credentials are set before getStream fetches the URL. The result flag and
 * the stored text are read only after the server has stopped. A second test checks the pixel-to-dp
 * conversion in Utils.
 */
package ms.biblical.greek.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Base64;

import ms.biblical.greek.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The downloader that the module list and the module downloads go through.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void aStreamOfSeveralLinesIsFetchedWholeWithItsCredentials() throws Exception {
		Downloader downloader = new Downloader(App.start());
		String[] authorization = new String[1];
		// Port 0 lets the system pick a free port, which is later read back from
		// server.getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			authorization[0] = exchange.getRequestHeaders().getFirst("Authorization");
			// The body has two lines; the downloader's stored text joins them without the
			// newlines, as the assertion below shows.
			byte[] body = "λόγος\nθεός\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			downloader.setHttpAuthCreds("user", "pass>>?");
			downloader.getStream("http://127.0.0.1:" + server.getAddress().getPort() + "/", false);
		} finally {
			// Stopping in finally frees the port even when the fetch throws.
			server.stop(0);
		}
		assertTrue(downloader.getResult());
		assertEquals("λόγοςθεός", downloader.getStream());
		// HTTP Basic authentication sends "Basic " followed by the Base64 of user:password.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pass>>?".getBytes()), authorization[0]);
	}

	@Test
	public void pixelsBecomeDensityIndependentPixels() throws Exception {
		// At the display density of the test environment, 10 px stay 10 dp.
		assertEquals(10f, Utils.px2dp(10f), 0f);
	}
}
