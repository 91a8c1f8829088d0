/*
 * Collects the query-string fields and the form fields of a request, and turns the form fields
 * into a body when HttpRequestThread builds a POST or PUT. Both maps keep insertion order, so
 * fields go out in the order they were put. Putting a key again replaces its value but keeps its
 * first place.
 */
package cn.evledex.common.http.asynchttp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * [功能简述]<br>
 * 请求参数：URL参数、表单参数和响应处理器<br>
 */
public class RequestParams {

	/**
	 * URL参数，发送时附加到URL的查询串
	 */
	final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * 表单参数，作为请求体发送
	 */
	final Map<String, String> formParams = new LinkedHashMap<String, String>();

	protected AsyncHttpResponseHandler responseHandler = null;

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void putFormParam(String key, String value) {
		formParams.put(key, value);
	}

	public AsyncHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * The form fields, url-encoded in UTF-8.
	 */
	public HttpEntity getEntity() {
		return new UrlEncodedFormEntity(toPairs(formParams), Consts.UTF_8);
	}

	/**
	 * Shared with HttpRequestThread, which encodes the URL params with it.
	 */
	static List<NameValuePair> toPairs(Map<String, String> map) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
}
