/*
 * Runs one HTTP request as a thread-pool task and reports its course to an
 * AsyncHttpResponseHandler: start, then the response or a failure, then finish in every case.
 * Before sending, run lets a download handler add its range to the headers, or fills in the upload
 * data from the transfer record. It then builds the request from the URL, method, params and
 * headers. cancel may be called from another thread. The volatile cancelled flag and request field
 * let it abort the request in flight and stop run from reporting a response or failure afterwards.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.vo.UploadData;
import cn.evledex.common.threadpool.manager.ThreadTaskObject;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * [功能简述]<br>
 * 执行一次http请求，把响应交给响应处理器<br>
 */
final class HttpRequestThread extends ThreadTaskObject {

	private final DefaultHttpClient httpClient;
	/**
	 * This request's own context, under the AsyncHttpRequest's one; RetryHandler reads the retry
	 * count from it.
	 */
	private final HttpContext httpContext;
	private final String url;
	private final String requestType;
	private final RequestParams params;
	private final AsyncHttpResponseHandler handler;
	private Map<String, String> headers = null;
	private IHttpRequestCancelListener cancelListener = null;
	private volatile HttpRequestBase request = null;
	private volatile boolean cancelled = false;

	HttpRequestThread(int priority, DefaultHttpClient httpClient, HttpContext httpContext, String url,
			String requestType, RequestParams params, AsyncHttpResponseHandler handler) {
		super(priority, HttpRequestThread.class.getSimpleName());
		this.httpClient = httpClient;
		// A child context over the shared one: the retry count set here is seen only by this
		// request, while other lookups still fall through to the parent.
		this.httpContext = new BasicHttpContext(httpContext);
		this.url = url;
		this.requestType = requestType;
		this.params = params;
		this.handler = handler;
		// Must run after httpContext is assigned, since it writes into it.
		setRetryCount(AsyncHttpConstants.MAX_RETRY_COUNT);
	}

	@Override
	public void run() {
		handler.sendStartMessage();
		try {
			if (handler instanceof BinaryHttpResponseHandler) {
				((BinaryHttpResponseHandler) handler).sendStartTransferMessage();
			}
			// At most one preparation applies: a breakpoints download adds its range header, and
			// an upload works out its start offset; other requests skip both.
			if (params instanceof DownloadRequestParams && ((DownloadRequestParams) params).isBreakpointsTransfer()) {
				((DownloadHttpResponseHandler) handler).addDownloadRange(headers);
			} else if (params instanceof UploadRequestParams) {
				prepareUpload((UploadRequestParams) params, (BinaryHttpResponseHandler) handler);
			}
			// Built after the preparation above, so the range header and the upload data are
			// already in place.
			request = buildRequest();
			// A cancel that came before the request existed had nothing to abort, and this check
			// keeps the request from being sent.
			if (!cancelled) {
				HttpResponse response = httpClient.execute(request, httpContext);
				if (!cancelled) {
					// A 404 on a download goes to onFileNotExist instead of the normal response
					// path.
					if (handler instanceof DownloadHttpResponseHandler && response.getStatusLine().getStatusCode() == 404) {
						((DownloadHttpResponseHandler) handler).onFileNotExist();
					} else {
						handler.sendResponseMessage(response);
					}
				}
				// frees the connection when a handler left the body unread
				EntityUtils.consumeQuietly(response.getEntity());
			}
		} catch (Exception e) {
			// Aborting a cancelled request makes execute throw; that exception is not reported as
			// a failure, because cancel sends its own message.
			if (!cancelled) {
				handler.sendFailureMessage(errorCode(e), e);
			}
		} finally {
			// Sent on every path, including cancel and failure.
			handler.sendFinishMessage();
		}
	}

	/**
	 * The form fields go with the file; a breakpoints transfer sends the file from the size the
	 * record has already transferred.
	 */
	private static void prepareUpload(UploadRequestParams uploadParams, BinaryHttpResponseHandler uploadHandler) {
		// Example: a 1000-byte file whose breakpoints record shows 400 transferred is sent from
		// offset 400 as a block of 600; without breakpoints or without a record, the offset is 0
		// and the block is 1000.
		long fileSize = uploadParams.getFileSize();
		FileTransfer record = uploadHandler.getFileTransferInfo();
		long offset = uploadParams.isBreakpointsTransfer() && record != null ? record.getTransferedSize() : 0;
		UploadData uploadData = new UploadData();
		// No form fields gives null rather than an empty map.
		uploadData.setUploadStringParams(uploadParams.formParams.isEmpty() ? null : uploadParams.formParams);
		uploadData.setStartOffset(offset);
		uploadData.setBlockSize(fileSize - offset);
		uploadHandler.setFileSize(fileSize);
		uploadParams.setUploadData(uploadData);
	}

	private HttpRequestBase buildRequest() {
		String requestUrl = url;
		// Example: a url ending in /a?x=1 with urlParams {y=2} ends in /a?x=1&y=2, with the params
		// encoded in the constant charset.
		if (params != null && !params.urlParams.isEmpty()) {
			requestUrl += (url.contains("?") ? "&" : "?")
					+ URLEncodedUtils.format(RequestParams.toPairs(params.urlParams), AsyncHttpConstants.CONTENT_CHARSET);
		}
		HttpRequestBase httpRequest;
		// Any other request type, null included, gives a GET.
		if ("POST".equals(requestType)) {
			httpRequest = new HttpPost(requestUrl);
		} else if ("PUT".equals(requestType)) {
			httpRequest = new HttpPut(requestUrl);
		} else if ("DELETE".equals(requestType)) {
			httpRequest = new HttpDelete(requestUrl);
		} else {
			httpRequest = new HttpGet(requestUrl);
		}
		// Only POST and PUT carry a body, so a GET or DELETE sends no entity even when form params
		// are set.
		if (params != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) httpRequest).setEntity(params.getEntity());
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any header of the same name; interceptors run later, during
				// execute, so a caller's own Accept-Encoding is kept.
				httpRequest.setHeader(header.getKey(), header.getValue());
			}
		}
		return httpRequest;
	}

	private static int errorCode(Exception e) {
		// Example: a refused connection (ConnectException, a SocketException) gives 1005, while a
		// read timeout, which is not a SocketException, falls through to 1000.
		if (e instanceof UnknownHostException) {
			return ErrorCode.unknownHostException.getCode();
		} else if (e instanceof SocketException) {
			return ErrorCode.httpSocketException.getCode();
		} else if (e instanceof HttpResponseException) {
			return ErrorCode.httpResponseException.getCode();
		}
		return ErrorCode.defaultExceptionCode.getCode();
	}

	/**
	 * Aborts the running request; the handler gets its cancel message and no failure.
	 */
	@Override
	public void cancel() {
		// Set first, so a run about to send or report sees the cancel.
		cancelled = true;
		super.cancel();
		// Zero makes RetryHandler refuse any retry of the aborted request.
		httpContext.setAttribute(RetryHandler.RETRY_COUNT, 0);
		// Read once into a local because run may set the field at the same time.
		HttpRequestBase running = request;
		if (running != null) {
			running.abort();
		}
		if (cancelListener != null) {
			cancelListener.onCanceled();
		}
		handler.sendCancelMessage();
	}

	void setRetryCount(int retryCount) {
		httpContext.setAttribute(RetryHandler.RETRY_COUNT, retryCount);
	}

	void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	void setCancelListener(IHttpRequestCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}
