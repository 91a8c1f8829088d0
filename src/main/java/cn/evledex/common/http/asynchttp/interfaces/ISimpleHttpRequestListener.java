package cn.evledex.common.http.asynchttp.interfaces;

/** 
 * 直接返回源回复内容，用于JSON以外数据请求
 * 
 */
public interface ISimpleHttpRequestListener extends IBaseHttpRequestListener{

	/**
	 * 请求成功
	 * @Title: onSuccess
	 * @param response
	 */
	void onSuccess(String response);
}
