package cn.evledex.common.http.asynchttp;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Tries a failed request again while the execution count is within the retry count that
 * HttpRequestThread keeps in the request's context.
 */
final class RetryHandler implements HttpRequestRetryHandler {

	static final String RETRY_COUNT = "cn.evledex.common.http.retryCount";

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		Object retryCount = context.getAttribute(RETRY_COUNT);
		return retryCount instanceof Integer && executionCount <= (Integer) retryCount;
	}
}
