/*
 * Replaces the url-encoded form body of RequestParams with the JSON of a model object, while URL
 * params still go into the query string.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import com.google.gson.Gson;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * [功能简述]<br>
 * Json请求参数，请求体为请求模型的Json<br>
 */
public class JsonRequestParams<M> extends RequestParams {

	private static final String TAG = JsonRequestParams.class.getSimpleName();

	private Object requestModel = null;

	public void setRequestModel(Object requestModel) {
		this.requestModel = requestModel;
	}

	/**
	 * Sends the model as JSON, written by Gson.
	 */
	@Override
	public HttpEntity getEntity() {
		// A null model is written as the text null, and the JSON is logged before it is sent as
		// application/json in UTF-8.
		String json = new Gson().toJson(requestModel);
		AsyncHttpLog.i(TAG, json);
		return new StringEntity(json, ContentType.APPLICATION_JSON);
	}
}
