package cn.evledex.common.http.asynchttp.interfaces;

/** 
 * 基础请求回调接口
 */
public interface IBaseHttpRequestListener {

	/**
	 * 请求开始
	 * @Title: onStart
	 */
	void onStart();

	/**
	 * 请求失败
	 * @Title: onFailed
	 * @param errorCode
	 * @param errorMsg
	 */
	void onFailed(int errorCode, String errorMsg);
}
