package cn.evledex.common.http.asynchttp.interfaces;

import cn.evledex.common.http.asynchttp.model.BaseResponse;

/**
 * 直接返回从JSON反序列化后生成的对象实例
 */
public interface ISimpleJsonRequestListener<M extends BaseResponse<M>> extends IBaseHttpRequestListener{

	/**
	 * 请求成功
	 * @Title: onSuccess
	 * @param baseReponse
	 */
	void onSuccess(M baseReponse);
}
