/*
 * Response type with no fields that satisfies the self-typed M extends BaseResponse<M> bound.
 */
package cn.evledex.common.http.asynchttp.model;

/**
 * 请求返回实体类
 */
public class DefaultResponse extends BaseResponse<DefaultResponse> {

	private static final long serialVersionUID = 1L;

}
