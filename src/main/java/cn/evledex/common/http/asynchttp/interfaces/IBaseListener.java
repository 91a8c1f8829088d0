package cn.evledex.common.http.asynchttp.interfaces;

/**
 * 底层数据请求回调接口
 */
public interface IBaseListener {

	/**
	 * 请求成功
	 * @Title: onSuccess
	 * @param response
	 */
	void onSuccess(Object response);

	/**
	 * 请求失败
	 * @Title: onFailed
	 * @param errorCode
	 * @param errorMsg
	 */
	void onFailed(int errorCode, String errorMsg);
}
