package cn.evledex.common.http.asynchttp;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.values.Priority;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * AsyncHttpUtil Http请求工具类，用于异步http请求.
 */
public class AsyncHttpUtil {
	/**
	 * 设置用户代理.
	 * @param userAgent
	 */
	public static void setUserAgent ( String userAgent ) {
		// This delegates to HttpClientManager, which also supplies the client that each
		// AsyncHttpRequest uses.
		HttpClientManager.setUserAgent(userAgent);
	}
	
	/**
	 * 发起简单的Http请求.
	 * @param context
	 * @param url
	 * @param listener 异步响应回调接口
	 */
	public static AsyncHttpRequest simpleHttpRequest ( Context context, String url, ISimpleHttpRequestListener listener ) {
		// -1 means no retry count; the full overload only applies positive values.
		return simpleHttpRequest( context, url, -1, listener );
	}
	
	/**
	 * 发起简单的Http请求.
	 * @param context
	 * @param url
	 * @param retryCount 请求重试次数
	 * @param listener 异步响应回调接口
	 */
	public static AsyncHttpRequest simpleHttpRequest ( Context context, String url, int retryCount, ISimpleHttpRequestListener  listener ) {
		return simpleHttpRequest( context, url, null, null, retryCount, null, listener, null );
	}
	
	/**
	 * 发起简单Json请求.
	 * @param context
	 * @param url
	 * @param clazz 响应类型 M extends BaseResponse<M>
	 * @param listener 异步响应回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> 
	AsyncHttpRequest simpleHttpRequest( Context context, String url, Class<M> clazz, ISimpleJsonRequestListener<M> listener ) {
		return simpleHttpRequest( context, url, null, null, -1, clazz, null, listener );
	}
	
	/**
	 * 发起简单Json请求.
	 * @param context
	 * @param url
	 * @param retryCount 请求重试次数
	 * @param clazz 响应类型 M extends BaseResponse<M>
	 * @param listener 异步响应回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> 
	AsyncHttpRequest simpleHttpRequest( Context context, String url, int retryCount, Class<M> clazz, ISimpleJsonRequestListener<M> listener ) {
		return simpleHttpRequest( context, url, null, null, retryCount, clazz, null, listener );
	}
	
	/**
	 * 封装Http请求接口
	 * @param context
	 * @param url
	 * @param paramsMap URL附加参数Map
	 * @param headerMap 请求头Map
	 * @param retryCount 重试次数
	 * @param clazz 泛型化响应综合体类名
	 * @param listener 异步Http请求响应监听接口，Json方式清传null
	 * @param jsonListener 异步泛型化Json请求响应监听接口，String请求方式请传null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleHttpRequest( Context context, String url, Map<String, String> paramsMap, Map<String, String> headerMap, 
			int retryCount, Class<M> clazz, ISimpleHttpRequestListener listener, ISimpleJsonRequestListener<M> jsonListener ) {
		// This always issues a GET. A non-null clazz selects the JSON path, where jsonListener
		// gets the result and listener is ignored; with clazz null it is the other way round.
		// paramsMap entries go into the params, and headerMap entries become common headers on the
		// request.
		AsyncHttpRequest httpRequest = new AsyncHttpRequest();
		AsyncHttpResponseHandler responseHandler = null;
		RequestParams params = null;
		if ( clazz != null ) {
			responseHandler = new JsonHttpResponseHandler<M>( clazz, jsonListener );
			params = new JsonRequestParams<>();
			params.setResponseHandler(responseHandler);
		} else {
			responseHandler = new AsyncHttpResponseHandler( listener );
			params = new RequestParams();
		}
		if ( paramsMap != null ) {
			Iterator<String> paramsI = paramsMap.keySet().iterator();
			while( paramsI.hasNext() ) {
				String key = paramsI.next();
				params.put(key, paramsMap.get(key));
			}
		}
		if ( headerMap != null ) {
			Iterator<String> headerI = headerMap.keySet().iterator();
			while( headerI.hasNext() ) {
				String key = headerI.next();
				httpRequest.addHeader(key, headerMap.get(key));
			}
		}
		// Only positive counts are passed on, so 0 and -1 both leave the request thread's own
		// retry default.
		if ( retryCount > 0 ) {
			httpRequest.setRetryCount(retryCount);
		}
		// Priority is fixed at 1 here. The request starts in the next line, so calling setPriority
		// on the returned object does not affect this send.
		httpRequest.setPriority( 1 );
		httpRequest.getWithParams(url, params, responseHandler);
		return httpRequest;
	}
	
	/**
	 * 提交普通表单请求.
	 * @param context
	 * @param url
	 * @param paramsMap 参数Map
	 * @param listener 异步响应回调接口
	 */
	public static AsyncHttpRequest simpleHttpFormRequest( Context context, String url, Map<String, String> paramsMap, ISimpleHttpRequestListener listener ) {
		// -1 means no retry count; only positive values are applied.
		return simpleHttpFormRequest( context, url, paramsMap, -1, listener );
	}
	
	/**
	 * 提交普通表单请求.
	 * @param context
	 * @param url
	 * @param paramsMap 参数Map
	 * @param retryCount 重试次数
	 * @param listener 异步响应回调接口
	 */
	public static AsyncHttpRequest simpleHttpFormRequest( Context context, String url, Map<String, String> paramsMap, int retryCount, ISimpleHttpRequestListener listener ) {
		return simpleHttpFormRequest( context, url, null, null, paramsMap, retryCount, listener );
	}
	
	/**
	 * 提交普通表单.
	 * @param context
	 * @param url
	 * @param paramsMap 普通参数Map
	 * @param headerMap 请求头Map
	 * @param formParamsMap 表单参数Map
	 * @param retryCount 重试次数
	 * @param listener 异步响应回调接口
	 */
	public static AsyncHttpRequest simpleHttpFormRequest( Context context, String url, Map<String, String> paramsMap, Map<String, String> headerMap, 
			Map<String, String> formParamsMap, int retryCount, ISimpleHttpRequestListener listener ) {
		// This is a POST. paramsMap goes in through put and formParamsMap through putFormParam, so
		// the two maps stay separate within RequestParams. The handler is passed directly and
		// never stored in params.
		AsyncHttpRequest httpRequest = new AsyncHttpRequest();
		RequestParams params = new RequestParams();
		if ( paramsMap != null ) {
			Iterator<String> paramsI = paramsMap.keySet().iterator();
			while( paramsI.hasNext() ) {
				String key = paramsI.next();
				params.put(key, paramsMap.get(key));
			}
		}
		if ( headerMap != null ) {
			Iterator<String> headerI = headerMap.keySet().iterator();
			while( headerI.hasNext() ) {
				String key = headerI.next();
				httpRequest.addHeader(key, headerMap.get(key));
			}
		}
		if ( formParamsMap != null ) {
			Iterator<String> formParamI = formParamsMap.keySet().iterator();
			while( formParamI.hasNext() ) {
				String key = formParamI.next();
				params.putFormParam(key, formParamsMap.get(key));
			}
		}
		if ( retryCount > 0 ) {
			httpRequest.setRetryCount(retryCount);
		}
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler( listener );
		httpRequest.setPriority( 1 );
		httpRequest.postRequest(url, params, responseHandler );
		return httpRequest;
	}
	
	/**
	 * 发送post请求
	 * @param context 
	 * @param url 
	 * @param requestStr 请求体Body字符串（适用于任何类型）
	 * @param listener 异步响应回调接口
	 */
	public static <T extends Serializable> AsyncHttpRequest simplePostRequest( Context context, String url, String requestStr, ISimpleHttpRequestListener listener ) {
		// -1 means no retry count; only positive values are applied.
		return simplePostRequest( context, url, requestStr, -1, listener );
	}
	
	/**
	 * 发送post请求
	 * @param context 
	 * @param url 
	 * @param requestStr 请求体Body字符串（适用于任何类型）
	 * @param retryCount 重试次数
	 * @param listener 异步响应回调接口
	 */
	public static <T extends Serializable> AsyncHttpRequest simplePostRequest( Context context, String url, String requestStr, int retryCount, ISimpleHttpRequestListener listener ) {
		return simplePostRequest( context, url, requestStr, retryCount, null, null, listener );
	}
	
	/**
	 * 发起Post请求，Body体为字符串
	 * @param context 
	 * @param url
	 * @param body 请求体中的字符串（application/*）
	 * @param retryCount 请求重试次数
	 * @param paramsMap 
	 * @param headerMap
	 * @param listener
	 */
	public static <T extends Serializable> AsyncHttpRequest simplePostRequest( Context context, String url, String body, int retryCount, Map<String, String> paramsMap, Map<String, String> headerMap, ISimpleHttpRequestListener listener ) {
		// This is a POST whose body is the given string. No Content-Type is set here, so one can
		// only come from headerMap.
		AsyncHttpRequest httpRequest = new AsyncHttpRequest();
		SimplePostRequestParams params = new SimplePostRequestParams();
		if ( paramsMap != null ) {
			Iterator<String> paramsI = paramsMap.keySet().iterator();
			while( paramsI.hasNext() ) {
				String key = paramsI.next();
				params.put(key, paramsMap.get(key));
			}
		}
		if ( headerMap != null ) {
			Iterator<String> headerI = headerMap.keySet().iterator();
			while( headerI.hasNext() ) {
				String key = headerI.next();
				httpRequest.addHeader(key, headerMap.get(key));
			}
		}
		if ( retryCount > 0 ) {
			httpRequest.setRetryCount(retryCount);
		}
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler( listener );
		params.setResponseHandler(responseHandler);
		params.setRequestStr(body);
		httpRequest.setPriority( 1 );
		httpRequest.postRequest(url, params, responseHandler);
		return httpRequest;
	}
	
	/**
	 * 发送Json请求
	 * @param context 
	 * @param url 
	 * @param model 泛型T
	 * @param response  M extends BaseResponse<M>
	 * @param listener 异步响应回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest ( Context context, String url, T model, Class<M> response, ISimpleJsonRequestListener<M> listener ) {
		// -1 means no retry count; only positive values are applied.
		return simpleJsonRequest( context, url, model, response, -1, listener );
	}
	
	/**
	 * 发送Json请求
	 * @param context 
	 * @param url
	 * @param model 泛型T
	 * @param response  M extends BaseResponse<M>
	 * @param retryCount 失败重试次数
	 * @param listener 异步响应回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest ( Context context, String url, T model, Class<M> response, int retryCount, ISimpleJsonRequestListener<M> listener ) {
		return simpleJsonRequest( context, url, model, response, retryCount, null, null, listener );
	}
	
	/**
	 * 发起Json Post请求
	 * @param context 
	 * @param url
	 * @param model 请求体中的泛型对象
	 * @param response Json响应体对应的泛型
	 * @param headerMap 请求头Map(仅支持key-value形式)
	 * @param listener 异步回调响应接口
	 * @return 请求对象
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest ( Context context, String url, T model, Class<M> response, Map<String, String> headerMap, ISimpleJsonRequestListener<M> listener ) {
		return simpleJsonRequest( context, url, model, response, -1, null, headerMap, listener );
	}
	
	/**
	 * 发起Json Post请求
	 * @param context 
	 * @param url
	 * @param model 请求体中的泛型对象
	 * @param response Json响应体对应的泛型
	 * @param retryCount 重试次数
	 * @param headerMap 请求头Map(仅支持key-value形式)
	 * @param listener 异步回调响应接口
	 * @return 请求对象
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest ( Context context, String url, T model, Class<M> response, int retryCount, Map<String, String> headerMap, ISimpleJsonRequestListener<M> listener ) {
		return simpleJsonRequest( context, url, model, response, retryCount, null, headerMap, listener );
	}
	
	/**
	 * 发起Json Post请求
	 * @param context 
	 * @param url
	 * @param model 请求体中的泛型对象
	 * @param response Json响应体对应的泛型
	 * @param retryCount 重试次数
	 * @param paramsMap URL中参数Map(仅支持key-value形式)
	 * @param headerMap 请求头Map(仅支持key-value形式)
	 * @param listener 异步回调响应接口
	 * @return 请求对象
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest ( Context context, String url, T model, 
			Class<M> response, int retryCount, Map<String, String> paramsMap, Map<String, String> headerMap, ISimpleJsonRequestListener<M> listener ) {
		// This is a POST whose JSON body comes from model. The handler is both stored in params
		// and passed to postWithBody. paramsMap goes into params and headerMap into the request's
		// common headers.
		AsyncHttpRequest httpRequest = new AsyncHttpRequest();
		JsonRequestParams<M> params = new JsonRequestParams<M>();
		JsonHttpResponseHandler<M> responseHandler = new JsonHttpResponseHandler<M>( response, listener );
		params.setRequestModel( model );
		params.setResponseHandler(responseHandler);
		if ( paramsMap != null ) {
			Iterator<String> paramsI = paramsMap.keySet().iterator();
			while( paramsI.hasNext() ) {
				String key = paramsI.next();
				params.put(key, paramsMap.get(key));
			}
		}
		if ( headerMap != null ) {
			Iterator<String> headerI = headerMap.keySet().iterator();
			while( headerI.hasNext() ) {
				String key = headerI.next();
				httpRequest.addHeader(key, headerMap.get(key));
			}
		}
		if ( retryCount > 0 ) {
			httpRequest.setRetryCount( retryCount );				
		}
		httpRequest.setPriority( 1 );
		// postWithBody puts Content-Type application/json in first. A Content-Type in headerMap is
		// merged after it and wins.
		httpRequest.postWithBody(url, params, "application/json", responseHandler);
		return httpRequest;
	}
	
	/**
	 * 简单的文件下载请求.
	 * @param context
	 * @param url
	 * @param savePath 文件下载保存路径
	 * @param fileName 文件名
	 * @param fileServerListener 文件传输回调接口
	 * @return 文件传输ID
	 */
	public static int simpleDownloadRequest ( Context context, String url, String savePath, String fileName, IDownloadListener fileServerListener ) {
		// Downloads go through the file transfer manager rather than AsyncHttpRequest, at normal
		// priority. The returned int is the transfer ID.
		return FileTransferFactory.getFileTransferManager().simpleDownload(context, url, savePath, fileName, Priority.normalPriority.getValue(), fileServerListener);
	}
	
	/**
	 * 简单的表单文件上传请求.
	 * @param context
	 * @param url
	 * @param localFileDir 文件所在目录
	 * @param fileName 文件名
	 * @param fileServerListener 文件传输回调接口
	 * @return 文件传输ID
	 */
	public static int simpleUploadRequest ( Context context, String url, String localFileDir, String fileName, IUploadListener fileServerListener ) {
		// Uploads also go through the file transfer manager at normal priority. The returned int
		// is the transfer ID.
		return FileTransferFactory.getFileTransferManager().simpleUpload(context, url, localFileDir, fileName, Priority.normalPriority.getValue(), fileServerListener);
	}
}
