/*
 * Checks the asynchronous HTTP helpers against a shared echo server and small local servers,
 * judging each request by the callbacks it produces. Every test starts a request and then blocks
 * in the listener's next(), which returns the first queued event matching the given prefixes, so
 * assertions run only after the callback has arrived. Echoed requests come back as JSON and are
 * read with parseEcho or EchoListener.echo(), so the test can compare method, path, query, headers
 * and body as the server received them. Some tests set process-wide state: the user agent, the
 * default SSL socket factory and the log switch. The SSL factory is restored in a finally block.
 */
package cn.evledex.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.evledex.common.http.asynchttp.AsyncHttpRequest;
import cn.evledex.common.http.asynchttp.AsyncHttpResponseHandler;
import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.JsonHttpResponseHandler;
import cn.evledex.common.http.asynchttp.RequestParams;
import cn.evledex.common.http.asynchttp.SimplePostRequestParams;
import cn.evledex.common.http.asynchttp.adapter.BaseJsonHttpResponseAdapter;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.stubs.StandInServer;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RequestsTest extends ServerTestBase {

	/**
	 * Builds an insertion-ordered map from alternating keys and values, so the expected query
	 * strings can list the pairs in argument order; an odd argument count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void textGetSendsParamsAndHeadersAndCallsStartThenSuccess() throws Exception {
		TextListener listener = new TextListener();
		// After the URL come query params, headers and a retry count of 1; Zürich must arrive
		// percent-encoded as UTF-8, where "ü" is C3 BC, giving city=Z%C3%BCrich&n=1.
		AsyncHttpUtil.simpleHttpRequest(context, url("/text"), map("city", "Zürich", "n", "1"), map("X-Token", "t1"), 1, null, listener, null);
		// Listing onSuccess and onFailed as well makes the assertion fail if either arrives before
		// onStart, instead of skipping past it.
		assertEquals("onStart", listener.next("onStart", "onSuccess", "onFailed"));
		Echo echo = parseEcho(listener.next("onSuccess", "onFailed"));
		assertEquals("GET", echo.method);
		assertEquals("city=Z%C3%BCrich&n=1", echo.query);
		// The echo reports header names with only the first letter upper-case, so X-Token is
		// looked up as X-token.
		assertEquals("t1", echo.headers.get("X-token"));
	}

	@Test
	public void textGetFailsOnStatus300OrMoreAndWithoutConnection() throws Exception {
		TextListener missing = new TextListener();
		// A missing file gives a status of 300 or more, which must surface as
		// httpResponseException.
		AsyncHttpUtil.simpleHttpRequest(context, url("/files/no-such-file"), missing);
		assertTrue(missing.next("onSuccess", "onFailed").startsWith("onFailed " + ErrorCode.httpResponseException.getCode()));

		// Opening a RawServer and closing it at once leaves a loopback port with no listener, so
		// the connection is refused and the failure code is httpSocketException.
		RawServer closed = new RawServer(true);
		String deadUrl = closed.url("/");
		closed.close();
		TextListener refused = new TextListener();
		AsyncHttpUtil.simpleHttpRequest(context, deadUrl, 1, refused);
		assertTrue(refused.next("onSuccess", "onFailed").startsWith("onFailed " + ErrorCode.httpSocketException.getCode()));
	}

	@Test
	public void jsonGetParsesTheBodyIntoTheModel() throws Exception {
		EchoListener listener = new EchoListener();
		// The query written into the URL is sent as is; the echo splits it off, so the path
		// compared is just /json.
		AsyncHttpUtil.simpleHttpRequest(context, url("/json?x=1"), Echo.class, listener);
		assertEquals("onStart", listener.next("onStart", "onSuccess", "onFailed"));
		Echo echo = listener.echo();
		assertEquals("GET", echo.method);
		assertEquals("/json", echo.path);
	}

	@Test
	public void jsonGetOfABodyThatIsNotJsonFails() throws Exception {
		write(serverFile("plain.txt"), "just text".getBytes(StandardCharsets.UTF_8));
		EchoListener listener = new EchoListener();
		// Plain text only has to fail, with any code; the truncated JSON below must fail with
		// jsonParseException. Both requests share one listener, which works because next()
		// consumes events in order.
		AsyncHttpUtil.simpleHttpRequest(context, url("/files/plain.txt"), 1, Echo.class, listener);
		assertTrue(listener.next("onSuccess", "onFailed").startsWith("onFailed"));

		write(serverFile("broken.json"), "{\"method\":".getBytes(StandardCharsets.UTF_8));
		AsyncHttpUtil.simpleHttpRequest(context, url("/files/broken.json"), 1, Echo.class, listener);
		assertTrue(listener.next("onSuccess", "onFailed").startsWith("onFailed " + ErrorCode.jsonParseException.getCode()));
	}

	@Test
	public void noContentIsASuccessAndACutBodyOnlyAFailure() throws Exception {
		// The root handler answers every path, including /empty, with 204 and a length of -1,
		// which HttpServer sends with no body; /cut declares 100 bytes, writes 10 and closes.
		HttpServer odd = localServer(exchange -> exchange.sendResponseHeaders(204, -1));
		odd.createContext("/cut", exchange -> {
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write(new byte[10]);
			exchange.close();
		});
		try {
			EchoListener empty = new EchoListener();
			AsyncHttpUtil.simpleHttpRequest(context, url(odd, "/empty"), 1, Echo.class, empty);
			// A 204 must count as success even with no body to parse, which is why
			// EchoListener.onSuccess accepts a null model.
			assertEquals("onSuccess", empty.next("onSuccess", "onFailed"));

			TextListener cut = new TextListener();
			AsyncHttpUtil.simpleHttpRequest(context, url(odd, "/cut"), 1, cut);
			assertTrue(cut.next("onSuccess", "onFailed").startsWith("onFailed"));
			// After the failure no second callback may arrive within half a second, so a cut body
			// yields exactly one outcome.
			assertNull(cut.poll(500));
		} finally {
			odd.stop(0);
		}
	}

	@Test
	public void formPostSendsParamsInTheQueryAndFormFieldsInTheBody() throws Exception {
		TextListener listener = new TextListener();
		// The first map goes into the query, the second into the headers and the third into the
		// urlencoded body, where the space becomes + and 中文 becomes its UTF-8 escapes.
		AsyncHttpUtil.simpleHttpFormRequest(context, url("/form"), map("page", "2"), map("X-Form", "yes"), map("name", "A B", "lang", "中文"), 1, listener);
		Echo echo = parseEcho(listener.next("onSuccess", "onFailed"));
		assertEquals("POST", echo.method);
		assertEquals("page=2", echo.query);
		assertEquals("yes", echo.headers.get("X-form"));
		assertTrue(echo.headers.get("Content-type").startsWith("application/x-www-form-urlencoded"));
		assertEquals("name=A+B&lang=%E4%B8%AD%E6%96%87", echo.body);
	}

	@Test
	public void stringPostSendsTheStringAsUtf8Body() throws Exception {
		TextListener listener = new TextListener();
		// The Content-Type text/xml from the header map must reach the server unchanged, and the
		// string body must arrive intact as UTF-8.
		AsyncHttpUtil.simplePostRequest(context, url("/post"), "<a>ü 中</a>", 1, map("v", "3"), map("Content-Type", "text/xml"), listener);
		Echo echo = parseEcho(listener.next("onSuccess", "onFailed"));
		assertEquals("POST", echo.method);
		assertEquals("v=3", echo.query);
		assertEquals("text/xml", echo.headers.get("Content-type"));
		assertEquals("<a>ü 中</a>", echo.body);
	}

	@Test
	public void jsonPostSendsTheModelAsJsonAndAHeaderContentTypeWins() throws Exception {
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("user", "李");
		EchoListener listener = new EchoListener();
		AsyncHttpUtil.simpleJsonRequest(context, url("/json-post"), model, Echo.class, 1, map("k", "v"), map("X-Json", "1"), listener);
		Echo echo = listener.echo();
		assertEquals("POST", echo.method);
		assertEquals("k=v", echo.query);
		assertEquals("application/json", echo.headers.get("Content-type"));
		assertEquals("{\"user\":\"李\"}", echo.body);

		EchoListener overridden = new EchoListener();
		// Here a Content-Type in the header map must replace the default application/json.
		AsyncHttpUtil.simpleJsonRequest(context, url("/json-post"), model, Echo.class, map("Content-Type", "application/vnd.app+json"), overridden);
		assertEquals("application/vnd.app+json", overridden.echo().headers.get("Content-type"));
	}

	@Test
	public void userAgentReachesEveryLaterRequest() throws Exception {
		// setUserAgent is static: each value applies to the requests started after it and stays
		// set for tests that run later in the same process.
		AsyncHttpUtil.setUserAgent("first-agent");
		TextListener first = new TextListener();
		AsyncHttpUtil.simpleHttpRequest(context, url("/ua"), first);
		assertEquals("first-agent", parseEcho(first.next("onSuccess", "onFailed")).headers.get("User-agent"));

		AsyncHttpUtil.setUserAgent("second-agent");
		TextListener second = new TextListener();
		AsyncHttpUtil.simpleHttpRequest(context, url("/ua"), second);
		assertEquals("second-agent", parseEcho(second.next("onSuccess", "onFailed")).headers.get("User-agent"));
	}

	@Test
	public void requestObjectSendsWithItsHeadersParamsAndContentType() throws Exception {
		// One request object carries a common header for all three calls below; q is a query
		// parameter and f a form parameter.
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.addHeader("X-Common", "c");
		request.setRetryCount(1);
		request.setPriority(5);
		RequestParams params = new RequestParams();
		params.put("q", "1");
		params.putFormParam("f", "2");

		TextListener get = new TextListener();
		request.getWithParams(url("/object"), params, new AsyncHttpResponseHandler(get));
		Echo echo = parseEcho(get.next("onSuccess", "onFailed"));
		// The GET is expected to carry q in the query and the common header.
		assertEquals("GET q=1 c", echo.method + " " + echo.query + " " + echo.headers.get("X-common"));

		TextListener post = new TextListener();
		request.postRequest(url("/object"), params, new AsyncHttpResponseHandler(post));
		echo = parseEcho(post.next("onSuccess", "onFailed"));
		// The POST puts q in the query and f alone in the body.
		assertEquals("POST q=1 c f=2", echo.method + " " + echo.query + " " + echo.headers.get("X-common") + " " + echo.body);

		SimplePostRequestParams csv = new SimplePostRequestParams();
		csv.setRequestStr("a;b");
		TextListener body = new TextListener();
		// postWithBody sends the given string with the content type passed in, here text/csv.
		request.postWithBody(url("/object"), csv, "text/csv", new AsyncHttpResponseHandler(body));
		echo = parseEcho(body.next("onSuccess", "onFailed"));
		assertEquals("text/csv a;b", echo.headers.get("Content-type") + " " + echo.body);
	}

	@Test
	public void executeCancelsTheRunningRequest() throws Exception {
		// RawServer(false) accepts connections and holds them without answering, so the request
		// stays in flight until something ends it.
		try (RawServer silent = new RawServer(false)) {
			final TextListener listener = new TextListener();
			AsyncHttpRequest request = new AsyncHttpRequest();
			request.getWithParams(silent.url("/slow"), new RequestParams(), new AsyncHttpResponseHandler(listener) {
				@Override
				public void onCancel() {
					listener.add("onCancel");
				}
			});
			// Waiting for the connection makes execute() act on a request that is already
			// connected rather than one not yet started.
			silent.awaitConnections(1);
			// While its request is still running, execute() on this object is expected to cancel
			// it: onCancel arrives, and no success or failure follows within 500 ms.
			request.execute();
			assertEquals("onCancel", listener.next("onCancel", "onSuccess", "onFailed"));
			assertNull(listener.poll(500));
		}
	}

	@Test
	public void rejectedResponseReachesTheListenerAsAFailure() throws Exception {
		EchoListener listener = new EchoListener();
		JsonHttpResponseHandler<Echo> handler = new JsonHttpResponseHandler<Echo>(Echo.class, listener);
		// The adapter rejects every parsed response, setting errorCode 42 and a message that names
		// the method.
		handler.setResponseAdapter(new BaseJsonHttpResponseAdapter<Echo>() {
			@Override
			public boolean checkResponseData(Echo echo) {
				errorCode = 42;
				errorMsg = "refused " + echo.method;
				return false;
			}
		});
		new AsyncHttpRequest().getWithParams(url("/adapter"), new RequestParams(), handler);
		// The expected line shows that the handler passes code 42 and appends "[42]" to the
		// adapter's message.
		assertEquals("onFailed 42 refused GET[42]", listener.next("onSuccess", "onFailed"));
	}

	@Test
	public void callbacksGoThroughTheHandlersLooper() throws Exception {
		HandlerThread looperThread = new HandlerThread("callbacks");
		looperThread.start();
		final Thread[] callbackThread = new Thread[1];
		// The callback thread is stored before super.onSuccess queues the event, so the test
		// thread sees it once next() returns.
		final TextListener listener = new TextListener() {
			@Override
			public void onSuccess(String response) {
				callbackThread[0] = Thread.currentThread();
				super.onSuccess(response);
			}
		};
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(listener);
		// Callbacks are expected to be posted through this Handler, so onSuccess runs on the
		// HandlerThread's looper rather than on the request thread.
		handler.setHandler(new Handler(looperThread.getLooper()));
		new AsyncHttpRequest().getWithParams(url("/looper"), new RequestParams(), handler);
		listener.next("onSuccess", "onFailed");
		assertSame(looperThread, callbackThread[0]);
		looperThread.quit();
	}

	@Test
	public void gzipIsAskedForAndDecodedBeforeTheHandlerReadsIt() throws Exception {
		final TextListener listener = new TextListener();
		final String[] encoding = new String[1];
		// The override reads the raw response headers before the text is passed on to the
		// listener.
		new AsyncHttpRequest().getWithParams(url("/gzip"), new RequestParams(), new AsyncHttpResponseHandler(listener) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				for (Header header : headers) {
					if (header.getName().equalsIgnoreCase("Content-Encoding")) {
						encoding[0] = header.getValue();
					}
				}
				super.onSuccess(statusCode, headers, content);
			}
		});
		// parseEcho succeeds only on a decompressed body, while the header shows that the server
		// did send gzip and that the request asked for it.
		Echo echo = parseEcho(listener.next("onSuccess", "onFailed"));
		assertEquals("gzip", encoding[0]);
		assertEquals("gzip", echo.headers.get("Accept-encoding"));
	}

	@Test
	public void httpsIsFetchedAndAnUntrustedServerFails() throws Exception {
		StandInServer https = StandInServer.startHttps(dir);
		// The default SSL socket factory is static for the whole JVM, so it is saved here and
		// restored in finally.
		SSLSocketFactory platformDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			TextListener untrusted = new TextListener();
			// With the platform default factory the server's certificate is not trusted, so the
			// request fails.
			AsyncHttpUtil.simpleHttpRequest(context, https.url() + "/secure", 1, untrusted);
			assertTrue(untrusted.next("onSuccess", "onFailed").startsWith("onFailed"));

			// The server's own SSLContext makes its certificate trusted for connections that use
			// the default factory.
			HttpsURLConnection.setDefaultSSLSocketFactory(https.sslContext().getSocketFactory());
			TextListener trusted = new TextListener();
			AsyncHttpUtil.simpleHttpRequest(context, https.url() + "/secure", trusted);
			assertEquals("/secure", parseEcho(trusted.next("onSuccess", "onFailed")).path);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(platformDefault);
			https.stop();
		}
	}

	@Test
	public void failedConnectionIsRetriedUpToTheRetryCount() throws Exception {
		// RawServer(true) closes every connection at once, so each attempt fails and is counted in
		// accepted.
		try (RawServer closing = new RawServer(true)) {
			TextListener twice = new TextListener();
			AsyncHttpUtil.simpleHttpRequest(context, closing.url("/retry"), 2, twice);
			assertTrue(twice.next("onSuccess", "onFailed").startsWith("onFailed"));
			// A retry count of 2 gives a first attempt plus two retries, three connections;
			// drainPermits also resets the count for the next check.
			assertEquals(3, closing.accepted.drainPermits());

			TextListener byDefault = new TextListener();
			AsyncHttpUtil.simpleHttpRequest(context, closing.url("/retry"), byDefault);
			assertTrue(byDefault.next("onSuccess", "onFailed").startsWith("onFailed"));
			// The overload without a retry count is expected to use MAX_RETRY_COUNT, so 1 +
			// MAX_RETRY_COUNT connections.
			assertEquals(1 + cn.evledex.common.http.asynchttp.AsyncHttpConstants.MAX_RETRY_COUNT, closing.accepted.drainPermits());
		}
	}

	@Test
	public void logReachesAndroidLogOnlyWhileEnabled() {
		// ShadowLog captures Android Log calls under Robolectric; clearing it keeps earlier
		// entries out of the count.
		ShadowLog.clear();
		AsyncHttpLog.enableLog();
		AsyncHttpLog.d("LogTest", "debug");
		AsyncHttpLog.i("LogTest", "info");
		AsyncHttpLog.w("LogTest", "warn");
		AsyncHttpLog.e("LogTest", "error");
		AsyncHttpLog.disableLog();
		AsyncHttpLog.e("LogTest", "hidden");
		StringBuilder levels = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogTest")) {
			// Each item adds its level, plus "!" if it carries the message logged while disabled;
			// the expected string has four levels and no "!", so only the calls made while enabled
			// reached the log.
			levels.append(item.type).append(item.msg.contains("hidden") ? "!" : "").append(' ');
		}
		assertEquals(Log.DEBUG + " " + Log.INFO + " " + Log.WARN + " " + Log.ERROR + " ", levels.toString());
	}
}
