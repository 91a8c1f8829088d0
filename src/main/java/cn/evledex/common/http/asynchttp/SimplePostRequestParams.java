/*
 * Sends a single string as the request body, UTF-8 encoded, logging it at info level first.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class SimplePostRequestParams extends RequestParams {
	
	protected String requestStr = null;
	
	public String getRequestStr() {
		return requestStr;
	}

	public void setRequestStr(String requestStr) {
		this.requestStr = requestStr;
	}

	private static final String TAG = "SimpleRequestParams";

	@Override
	public HttpEntity getEntity() {
		// A null string becomes an empty body, not a missing one.
		if(requestStr == null) {
			requestStr = "";
		}
		AsyncHttpLog.i(TAG, requestStr);
		try {
			return new StringEntity(requestStr, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return null;
	}
}
