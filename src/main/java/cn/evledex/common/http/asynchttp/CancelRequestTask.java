/*
 * Runs as a pooled thread task that cancels the request task held by the given AsyncHttpRequest,
 * first handing that task a cancel listener when one is set.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.threadpool.manager.ThreadTaskObject;

/**
 * [功能简述]<br>
 * 取消请求<br>
 */
final class CancelRequestTask extends ThreadTaskObject {

	/**
	 * 创建取消请求任务
	 */
	CancelRequestTask(AsyncHttpRequest request) {
		super(0, null);
		this.request = request;
		this.cancelListener = null;
	}

	public final void run() {
		// The listener is attached before cancel so it is in place when the cancellation happens.
		if (null != this.cancelListener) {
			this.request.requestTask.setCancelListener(cancelListener);
		}

		this.request.requestTask.cancel();
	}

	final private IHttpRequestCancelListener cancelListener;
	final AsyncHttpRequest request;
}
