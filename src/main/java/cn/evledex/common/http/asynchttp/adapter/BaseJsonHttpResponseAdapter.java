/*
 * Base for checking a deserialized response; subclasses may override the check and set errorCode
 * and errorMsg, which start as success and null.
 */
package cn.evledex.common.http.asynchttp.adapter;

import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.exception.ErrorCode;

/** 
 * 请求返回结果适配器
 */
public abstract class BaseJsonHttpResponseAdapter<M extends BaseResponse<M>> {

    /** 错误码 */
    protected int errorCode = ErrorCode.success.getValue();
    /** 错误信息 */
    protected String errorMsg = null;

	/**
	 * The default accepts every response, including null.
	 */
	public boolean checkResponseData(M baseReponse) {
		return true;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
