/*
 * Empty serializable root for response models, parameterized by the concrete response type.
 */
package cn.evledex.common.http.asynchttp.model;

import java.io.Serializable;

/** 
 * 请求回复基础类
 * 
 */
public class BaseResponse<M> implements Serializable{

	private static final long serialVersionUID = 1L;

	public BaseResponse() {
	}

}
