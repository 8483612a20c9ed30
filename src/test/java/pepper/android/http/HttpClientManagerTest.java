/*
 * Runs HttpClientManager against a local com.sun HttpServer on a free port. The handler records
 * each query with the Cookie header it received, sets a session cookie and answers with a gzip
 * body. One test checks decoding, query encoding and cookie reuse. The other checks the permit
 * semaphore with failed requests, a double finish() and a mutex request that holds back ordinary
 * ones.
 */
package pepper.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {

	private HttpServer mServer;
	/**
	 * Server threads write to this list while the test thread reads it, so both sides synchronize
	 * on it.
	 */
	private final List<String> mSeen = new ArrayList<String>();
	/**
	 * Created through an empty anonymous subclass. Each test gets its own manager, permits and
	 * cookie state.
	 */
	private final HttpClientManager mManager = new HttpClientManager() {};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
		// the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				synchronized (mSeen) {
					mSeen.add(ex.getRequestURI().getRawQuery() + " cookie=" + cookie);
				}
				byte[] body = ("reply to " + ex.getRequestURI().getRawQuery()).getBytes("UTF-8");
				ex.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				// A length of 0 makes the server use chunked encoding, since the compressed size
				// is not known in advance.
				ex.sendResponseHeaders(200, 0);
				GZIPOutputStream out = new GZIPOutputStream(ex.getResponseBody());
				out.write(body);
				// Closing writes the gzip trailer and closes the exchange's body, which ends the
				// response.
				out.close();
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private HttpClientRequest request(String q) {
		HttpClientRequest request = new HttpClientRequest();
		request.setUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/x.php");
		request.addGetParam("q", q);
		return request;
	}

	@Test
	public void gzipReplyIsUnzippedAndSessionCookieIsSentAgain() throws Exception {
		HttpClientResponse first = mManager.startHttpRequest(request("a b&c"));
		assertEquals(200, first.getStatusCode());
		BufferedReader reader = new BufferedReader(new InputStreamReader(first.getInputStream(), "UTF-8"));
		// "a b&c" is sent as q=a+b%26c: the space becomes "+" and the "&" is escaped, so it cannot
		// split the parameter.
		assertEquals("reply to q=a+b%26c", reader.readLine());
		// finish() returns the permit this response held.
		first.finish();

		mManager.startHttpRequest(request("2")).finish();
		// The first request had no cookie. The second sent back the SID the server set, so the
		// manager keeps cookies between requests.
		assertEquals("q=a+b%26c cookie=null", mSeen.get(0));
		assertEquals("q=2 cookie=SID=abc", mSeen.get(1));
	}

	/**
	 * Each response holds a permit until finish(); a failed request too. finish() twice gives
	 * back one permit only, so the mutex request still waits for all others.
	 */
	@Test(timeout = 20000)
	public void finishReleasesThePermitOnce() throws Exception {
		HttpClientRequest unreachable = new HttpClientRequest();
		// Port 1 on loopback is expected to refuse the connection, which yields a garbage response
		// with status -1 and no stream.
		unreachable.setUrl("http://127.0.0.1:1/nothing");
		// Six rounds is more than the five permits. If a failed request kept its permit, the last
		// round would block until the timeout; if finish() returned two, the count below would
		// exceed five.
		for (int i = 0; i < 6; i++) {
			HttpClientResponse garbage = mManager.startHttpRequest(unreachable);
			assertTrue(garbage.isGarbage());
			assertEquals(-1, garbage.getStatusCode());
			assertNull(garbage.getInputStream());
			garbage.finish();
			garbage.finish();
		}
		// The semaphore is private, so it is read by reflection. After balanced use, all 5 permits
		// must be free again.
		java.lang.reflect.Field field = HttpClientManager.class.getDeclaredField("httpClientsAvailable");
		field.setAccessible(true);
		java.util.concurrent.Semaphore permits = (java.util.concurrent.Semaphore) field.get(mManager);
		assertEquals(5, permits.availablePermits());
		// The mutex response stays unfinished, so it keeps blocking ordinary requests while the
		// other thread runs.
		HttpClientResponse mutex = mManager.startMutexHttpRequest(request("m"));
		final boolean[] passed = { false };
		Thread other = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mManager.startHttpRequest(request("o")).finish();
					passed[0] = true;
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		other.start();
		// wait until the other request either queues for a permit or gets through
		while (!permits.hasQueuedThreads() && other.isAlive()) {
			Thread.yield();
		}
		assertTrue(permits.hasQueuedThreads());
		synchronized (mSeen) {
			// Only the mutex request reached the server; the other one is still blocked before
			// sending.
			assertEquals(1, mSeen.size());
		}
		// Finishing the mutex lets the blocked request through, and join waits until it has been
		// sent and finished.
		mutex.finish();
		other.join();
		assertTrue(passed[0]);
	}
}
