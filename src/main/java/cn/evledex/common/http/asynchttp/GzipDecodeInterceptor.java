/*
 * Checks each response the client receives, logs its status code and, when the Content-Encoding
 * lists gzip, swaps in a GzipResponseEntity so readers get decoded bytes.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

final class GzipDecodeInterceptor implements HttpResponseInterceptor {
	@Override
	public final void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		// Responses without a body are left untouched and are not logged.
		if (entity == null) {
			return;
		}

		AsyncHttpLog.i(HttpClientManager.logTag, "HTTP\u8bf7\u6c42\u8fd4\u56de\u7801["
				+ response.getStatusLine().getStatusCode() + "]");

		Header header = entity.getContentEncoding();
		if (header != null) {
			for (HeaderElement element : header.getElements()) {
				// The match ignores case, and the return after the first gzip element keeps the
				// entity from being wrapped more than once.
				if (element.getName().equalsIgnoreCase(
						AsyncHttpConstants.GZIP_ENCODING)) {
					response.setEntity(new GzipResponseEntity(response
							.getEntity()));
					return;
				}
			}
		}
	}
}
