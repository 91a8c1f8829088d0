/*
 * Adds the gzip accept-encoding header to each outgoing request that lacks one.
 */
package cn.evledex.common.http.asynchttp;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip; GzipDecodeInterceptor decodes the answer.
 */
final class AcceptEncodingInterceptor implements HttpRequestInterceptor {
	@Override
	public final void process(HttpRequest request, HttpContext context) {
		// A header the caller already set is left as it is, so a request can ask for another
		// encoding.
		if (!request.containsHeader(AsyncHttpConstants.ACCEPT_ENCODING_HEADER)) {
			request.addHeader(AsyncHttpConstants.ACCEPT_ENCODING_HEADER, AsyncHttpConstants.GZIP_ENCODING);
		}
	}
}
