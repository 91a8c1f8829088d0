/*
 * Gives the Robolectric HTTP tests one shared HTTP server, plus a fresh folder and the application
 * Context for each test, and the tools to wait for asynchronous callbacks. Listeners turn each
 * callback into a string on a blocking queue, and next() or waitFor block for up to TIMEOUT
 * seconds until the event or condition a test needs appears. The shared server starts lazily on
 * the first setUp and serves the files in serverDir, which serverFile points into. localServer and
 * RawServer add servers for cases the shared one does not cover, such as odd responses and refused
 * or silent connections.
 */
package cn.evledex.common.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.stubs.StandInServer;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server, a per-test folder and the waits that the asynchronous callbacks need. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * In seconds; waitFor, next() and awaitConnections give up after this long.
	 */
	static final long TIMEOUT = 20;
	/**
	 * Static, so one server serves every test of every subclass in the JVM; it is never stopped
	 * here.
	 */
	private static StandInServer server;
	private static File serverDir;

	protected Context context;
	protected File dir;

	@Before
	public void setUpServer() throws Exception {
		// Locking on the class keeps concurrent setups from starting two servers.
		synchronized (ServerTestBase.class) {
			if (server == null) {
				serverDir = Files.createTempDirectory("standin").toFile();
				server = StandInServer.start(serverDir);
			}
		}
		context = RuntimeEnvironment.getApplication();
		// A new temp folder for each test keeps the local files of different tests apart.
		dir = Files.createTempDirectory("device").toFile();
	}

	protected static String url(String path) {
		return server.url() + path;
	}

	/** A server of the test's own on this machine: the handler answers every path, each request on its own thread. */
	protected static HttpServer localServer(HttpHandler handler) throws IOException {
		// Port 0 takes any free port and backlog 0 the system default; the cached pool lets a
		// handler that blocks, such as one with a slow body, run without holding up other
		// requests.
		HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.setExecutor(Executors.newCachedThreadPool());
		local.createContext("/", handler);
		local.start();
		return local;
	}

	protected static String url(HttpServer local, String path) {
		return "http://127.0.0.1:" + local.getAddress().getPort() + path;
	}

	protected static File serverFile(String name) {
		return new File(serverDir, name);
	}

	protected static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the bytes repeatable: the same size always yields the same
		// content.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	protected static File write(File file, byte[] bytes) throws IOException {
		// Missing parent folders are created first; returning the file allows the write-then-read
		// chains in the tests.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms; fail throws an AssertionError, which is what ends the loop after the
		// deadline.
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Every callback as a line such as "onSuccess ..." or "onFailed 1003 ...", in order. */
	public static class Events {
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		void add(String event) {
			queue.add(event);
		}

		/** The next event that starts with one of the prefixes; others before it are skipped. */
		String next(String... prefixes) throws InterruptedException {
			// One deadline covers the whole search, not each event; Math.max keeps the timeout
			// positive after it passes, so poll returns null and fail ends the wait. Skipped
			// events are gone for later calls.
			long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT);
			while (true) {
				String event = queue.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (event == null) {
					fail("timed out waiting for " + String.join("|", prefixes));
				}
				for (String prefix : prefixes) {
					if (event.startsWith(prefix)) {
						return event;
					}
				}
			}
		}

		/**
		 * Unfiltered: returns null if nothing is queued within millis, which tests use to assert
		 * that no further callback came.
		 */
		String poll(long millis) throws InterruptedException {
			return queue.poll(millis, TimeUnit.MILLISECONDS);
		}
	}

	public static class TextListener extends Events implements ISimpleHttpRequestListener {
		public void onStart() {
			add("onStart");
		}

		public void onSuccess(String response) {
			add("onSuccess " + response);
		}

		public void onFailed(int errorCode, String errorMsg) {
			add("onFailed " + errorCode + " " + errorMsg);
		}
	}

	/** What the stand-in echoes: the request that it received. */
	public static class Echo extends BaseResponse<Echo> {
		public String method;
		public String path;
		public String query;
		public Map<String, String> headers;
		public String body;
	}

	public static class EchoListener extends Events implements ISimpleJsonRequestListener<Echo> {
		/**
		 * Models go to their own queue; a null model, as with a success without a body, adds only
		 * the event.
		 */
		final BlockingQueue<Echo> echoes = new LinkedBlockingQueue<Echo>();

		public void onStart() {
			add("onStart");
		}

		public void onSuccess(Echo echo) {
			if (echo != null) {
				echoes.add(echo);
			}
			add("onSuccess");
		}

		public void onFailed(int errorCode, String errorMsg) {
			add("onFailed " + errorCode + " " + errorMsg);
		}

		/**
		 * Consumes the next outcome, then requires a model; after onFailed no model is queued, so
		 * the assertion fails with "no echo".
		 */
		Echo echo() throws InterruptedException {
			next("onSuccess", "onFailed");
			Echo echo = echoes.poll();
			assertTrue("no echo", echo != null);
			return echo;
		}
	}

	protected static Echo parseEcho(String onSuccessEvent) {
		// Drops the "onSuccess " prefix; on a failure line the remaining text is not echo JSON.
		return new Gson().fromJson(onSuccessEvent.substring("onSuccess ".length()), Echo.class);
	}

	/**
	 * A raw TCP server: it either closes each connection at once (no answer) or holds it open and
	 * never answers. accepted counts the connections.
	 */
	protected static final class RawServer implements Closeable {
		final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		/**
		 * Released once per connection, after it has been closed or stored, so waits and
		 * drainPermits only count accepts that are done.
		 */
		final Semaphore accepted = new Semaphore(0);
		final List<Socket> held = new CopyOnWriteArrayList<Socket>();

		RawServer(final boolean closeAtOnce) throws IOException {
			Thread thread = new Thread(() -> {
				try {
					// The loop ends when close() closes serverSocket: accept then throws, and the
					// catch lets the thread end.
					while (true) {
						Socket socket = serverSocket.accept();
						if (closeAtOnce) {
							socket.close();
						} else {
							held.add(socket);
						}
						accepted.release();
					}
				} catch (IOException closed) {
				}
			});
			// A daemon thread, so an unclosed server does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + serverSocket.getLocalPort() + path;
		}

		void awaitConnections(int count) throws InterruptedException {
			assertTrue("connections", accepted.tryAcquire(count, TIMEOUT, TimeUnit.SECONDS));
		}

		@Override
		public void close() throws IOException {
			serverSocket.close();
			// Held sockets are closed as well, so clients waiting on them see the connection end.
			for (Socket socket : held) {
				socket.close();
			}
		}
	}
}
