/*
 * Holds one shared DefaultHttpClient that is built on first use from AsyncHttpConstants: timeouts,
 * pooled connection limits, HTTP/1.1, a user agent, plain and https schemes, two interceptors and
 * a retry handler. getClient builds it under the class lock and hands back the same instance after
 * that. shutdownClient passes teardown to a ShutdownClientTask, which clears the static field, so
 * the next getClient builds a fresh client. setUserAgent updates the stored template and, once a
 * client exists, that client's live params.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * [功能简述]<br>
 * 获取默认参数的client<br>
 */
public class HttpClientManager {
	/**
	 * Tag shared by this package's log calls, including those in GzipDecodeInterceptor.
	 */
	static final String logTag = HttpClientManager.class.getSimpleName();

	/**
	 * Read and written by getClient, setUserAgent, registerSslSocketFactory and
	 * ShutdownClientTask; null means the client is not built yet or has been shut down.
	 */
	static DefaultHttpClient client = null;

	/**
	 * 获取client对象
	 */
	public static synchronized DefaultHttpClient getClient() {
		if (client == null) {
			AsyncHttpLog.i(logTag, "\u6b63\u5728\u521b\u5efaHttpClient\u5bf9\u8c61");
			// 设置http参数
			HttpParams httpParams = new BasicHttpParams();
			// Socket reads and connects both use the same 30-second limit (30 * 1000 ms).
			HttpConnectionParams.setSoTimeout(httpParams,
					AsyncHttpConstants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParams,
					AsyncHttpConstants.CONNECTION_TIMEOUT);
			// The connection pool's limits; a third request to one server would otherwise wait.
			ConnManagerParams.setMaxTotalConnections(httpParams,
					AsyncHttpConstants.MAX_TOTAL_CONNECTIONS);
			// Each route may hold up to 30 pooled connections, within the overall cap of 200.
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					new ConnPerRouteBean(AsyncHttpConstants.MAX_CONNECTIONS_PER_ROUTE));
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpConnectionParams.setSocketBufferSize(httpParams,
					AsyncHttpConstants.SOCKET_BUFFER_SIZE);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			// The user agent is treated as a format string with DEFAULT_VERSION as its argument,
			// so a %s in it becomes "1.0".
			HttpProtocolParams.setUserAgent(httpParams, String.format(
					AsyncHttpConstants.userAgent,
					AsyncHttpConstants.DEFAULT_VERSION));
			HttpProtocolParams.setContentCharset(httpParams,
					AsyncHttpConstants.CONTENT_CHARSET);

			// 设置协议模式
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					new HttpsSocketFactory(), 443));

			// 设置连接管理器
			ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			// 创建client
			client = new DefaultHttpClient(connectionManager, httpParams);
			
			client.addRequestInterceptor(new AcceptEncodingInterceptor());
			client.addResponseInterceptor(new GzipDecodeInterceptor());
			client.setHttpRequestRetryHandler(new RetryHandler());
		}

		return client;
	}

	/**
	 * 关闭client
	 */
	private static synchronized void shutdownClient() {
		if (client != null) {
			AsyncHttpLog.i(logTag, "\u6b63\u5728\u9500\u6bc1HttpClient\u5bf9\u8c61");
			// Teardown runs in a separate task, so client stays non-null until that task runs.
			new ShutdownClientTask().start();
		}
	}

	/**
	 * 注册https协议使用的SSLSocketFactory
	 */
	private static void registerSslSocketFactory(SSLSocketFactory sslSocketFactory) {
		// Replaces the https scheme registered at build time; client is dereferenced directly, so
		// it must already be built.
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
	}
	
	/**
	 * 动态设置UserAgent
	 */
	public static void setUserAgent(String userAgent){
		AsyncHttpConstants.userAgent = userAgent;
		
		if(client != null){
			// Writes into the live client's params, so later requests carry the new agent without
			// rebuilding the client.
			HttpProtocolParams.setUserAgent(client.getParams(), String.format(AsyncHttpConstants.userAgent,
						AsyncHttpConstants.DEFAULT_VERSION));
		}
	}
}
