package cn.evledex.common.http.asynchttp.interfaces;

/**
 * Cancellation callback, kept apart from the start and failure callbacks of
 * IBaseHttpRequestListener.
 */
public interface IHttpRequestCancelListener {

	/**
	 * 请求被取消
	 * @Title: onCanceled
	 */
	void onCanceled();
}
