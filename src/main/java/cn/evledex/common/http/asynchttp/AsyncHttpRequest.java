/*
 * Builds and starts one background HTTP request per call. Each verb method funnels into
 * sendRequest, which merges an optional content type and the headers collected by addHeader into a
 * fresh map. It then creates an HttpRequestThread from the stored priority, the client from
 * HttpClientManager and this object's HttpContext, and starts it. Priority, retry count and
 * headers are read at send time, so they must be set before the verb call. The same context and
 * header map are reused by every later send on this object.
 */
package cn.evledex.common.http.asynchttp;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpRequest {
	private DefaultHttpClient httpClient = null;
	private HttpContext httpContext = null;
	/**
	 * -1 means no retry count was set; sendRequest then leaves the thread's own default in place.
	 */
	private int retryCount = -1;
	private Map<String, String> headers = null;
	/**
	 * Each send replaces this with the newest thread, so only the latest request is reachable from
	 * here.
	 */
	HttpRequestThread requestTask = null;
	
	/**
	 * Default priority handed to each new HttpRequestThread unless setPriority is called first.
	 */
	private int priority = 1;
	
	public AsyncHttpRequest() {
		httpContext = new BasicHttpContext();
		httpClient = HttpClientManager.getClient();
	}
	
	private void getRequest(String url, AsyncHttpResponseHandler handler) {
		sendRequest(httpContext, url, null, "GET", null, null, handler);
	} 
	
	public final void getWithParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		sendRequest(httpContext, url, null, "GET", null, params, handler);
	}
	
	public final void getWithParams(String url, RequestParams params) {
		// params must be non-null, because its own response handler is read from it.
		sendRequest(httpContext, url, null, "GET", null, params, params.getResponseHandler());
	}
	
	private void postRequest(String url, AsyncHttpResponseHandler handler) {
		postRequest(url, null, handler);
	}
	
	public final void postRequest(String url, RequestParams params, AsyncHttpResponseHandler handler){
		sendRequest(httpContext, url, null, "POST", null, params, handler);
	}

	public final void postRequest(String url, RequestParams params) {
		postRequest(url, params, params.getResponseHandler());
	}
	
	/*
	 *post request with a body of the given content type
	 */
	public final void postWithBody(String url, RequestParams params, String contentType, AsyncHttpResponseHandler handler){
		sendRequest(httpContext, url, null, "POST", contentType, params, handler);
	}
	
	
	private void putRequest(String url, AsyncHttpResponseHandler handler) {
		putRequest(url, null, handler);
	}
	
	private void putRequest(String url, RequestParams params, AsyncHttpResponseHandler handler){
		sendRequest(httpContext, url, null, "PUT", null, params, handler);
	}
	
	private void putRequest(String url, Map<String, String> data, RequestParams params, String contentType, AsyncHttpResponseHandler handler){
		sendRequest(httpContext, url, data, "PUT", contentType, params, handler);
	}
	
	private void deleteRequest(String url, AsyncHttpResponseHandler handler) {
		sendRequest(httpContext, url, null, "DELETE", null, null, handler);
	}
	
	private void deleteRequest(String url, Map<String, String> data, AsyncHttpResponseHandler handler){
		sendRequest(httpContext, url, data, "DELETE", null, null, handler);
	}
	
	/**
	 * A new map is built per call when data is null, so the shared headers map is copied into it
	 * rather than handed to the thread.
	 */
	private void sendRequest(HttpContext httpContext, String url, Map<String, String> data, String requestType, String contentType, RequestParams params, AsyncHttpResponseHandler handler) {
		if ( data == null ) {
			data = new HashMap<String, String>();
		}
		if ( contentType != null ) {
			//设置请求体内容格式
			data.put("Content-Type", contentType);
		}
		//增加通用请求头
		if ( headers != null && headers.size() > 0 ) {
			// putAll runs after the Content-Type put, so a common header named "Content-Type"
			// replaces the contentType argument. For example, addHeader("Content-Type",
			// "text/plain") wins over "application/json".
			data.putAll(headers);
		}
		requestTask = new HttpRequestThread(priority, httpClient, httpContext, url, requestType, params, handler);
		if ( retryCount != -1 ) {
			requestTask.setRetryCount(retryCount);
		}
		requestTask.setHeaders(data);
		requestTask.start();
	}
	
	public final void setPriority( int priority ) {
		this.priority = priority;
	}
	
	private void startRequest() {
		execute();
	}
	
	public final void execute() {
		new CancelRequestTask( this ).start();
	}

	public final void setRetryCount( int retryCount ) {
		this.retryCount = retryCount;
	}
	
	public final void addHeader( String key, String value ) {
		// The map is created lazily; it stays null until the first header, which sendRequest
		// treats as no headers.
		if ( headers == null ) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}
	
	/**
	 * Puts the store on the shared context that every later sendRequest passes to its thread.
	 */
	private void setCookieStore( CookieStore cookieStore ) {
		if ( httpContext != null ) {
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
	}
}
