/*
 * Turns a text HTTP response into a Gson-parsed model of type M and hands it to an
 * ISimpleJsonRequestListener. sendSuccessMessage parses the body before posting the result as a
 * SUCCESS_JSON_MESSAGE, handleMessage unpacks it, and handleSuccessJsonMessage chooses success or
 * failure. Success runs down the overload chain to onSuccess(M), where an optional response
 * adapter can reject the data and turn it into a failure carrying the adapter's code and message.
 */
package cn.evledex.common.http.asynchttp;

import android.os.Message;

import cn.evledex.common.http.asynchttp.adapter.BaseJsonHttpResponseAdapter;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.exception.AsyncHttpException;
import cn.evledex.common.http.exception.ErrorCode;

import com.google.gson.Gson;

import org.apache.http.Header;

public class JsonHttpResponseHandler<M extends BaseResponse<M>> extends AsyncHttpResponseHandler 
{

	/**
	 * Message code for a parsed result; every other code goes to the superclass handler.
	 */
	protected static final int SUCCESS_JSON_MESSAGE = 100;

	private Class<M> modelClass = null;
	
	private ISimpleJsonRequestListener<M> jsonListener = null;

    private BaseJsonHttpResponseAdapter<M> responseAdapter = null;

	public JsonHttpResponseHandler(Class<M> modelClass, ISimpleJsonRequestListener<M> listener) {
		super();
		this.jsonListener = listener;
		this.modelClass = modelClass;
	}
	
	@Override
	public void onStart() {
		if(jsonListener != null) {
			jsonListener.onStart();
		}
	}

    /**
     * Subclasses can override at any of the three levels; each delegates down until onSuccess(M)
     * performs the adapter check.
     */
    public void onSuccess(int statusCode, Header[] headers, M response) {
    	onSuccess(statusCode, response);
    }
    
    public void onSuccess(int statusCode, M response) {
    	onSuccess(response);
    }

	public void onSuccess(M response) {
        // Without an adapter every parsed response counts as success; an adapter reporting code
        // 1001 and message bad produces a failure with text bad[1001].
        if (responseAdapter != null) {
            if (!responseAdapter.checkResponseData(response)) {
                int errCode = responseAdapter.getErrorCode();
                String err = responseAdapter.getErrorMsg();
                String errStr = err + "[" + errCode + "]";
                this.onFailure(errCode, new AsyncHttpException(errStr));
                return;
            }
        }
        if(jsonListener != null) {
		    jsonListener.onSuccess(response);
        }
	}
	
	@Override
	public void onFailure(int statusCode, String errorMsg, Throwable throwable) {
		if(jsonListener != null) {
			jsonListener.onFailed(statusCode, errorMsg);
		}
	}
	
	@Override
    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		// A 204 skips parsing because there is no body; a parse error becomes a failure with the
		// exception's own code instead of a success message.
		if (statusCode != 204) {
			try {
				M jsonResponse = parseResponse(responseBody);
				sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[] {statusCode, headers, jsonResponse}));
			} catch(AsyncHttpException e) {
				sendFailureMessage(e.getExceptionCode(), e);
			}
			return;
		}
		// no content: report success without a parsed body
		sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[] {statusCode, headers, null}));
    }

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_JSON_MESSAGE:
			Object[] obs = (Object[]) msg.obj;
        	int statusCode = (Integer) obs[0];
        	Header[] headers = (Header[]) obs[1];
        	// The cast is unchecked; obs[2] is whatever parseResponse returned, or null.
        	@SuppressWarnings("unchecked")
			M response = (M)obs[2];
        	handleSuccessJsonMessage(statusCode, headers, response);
			break;
		default:
			super.handleMessage(msg);
		}
	}
	
	
	protected void handleSuccessJsonMessage(int statusCode, Header[] headers, M jsonResponse) {
		// A null response, meaning the body did not start with { or [, is reported as a failure,
		// unless the answer was 204 no content.
		if(jsonResponse != null || statusCode == 204) {
			onSuccess(statusCode, headers, jsonResponse);
		} else {
			onFailure(ErrorCode.unknownHostException.getCode(), new AsyncHttpException("非json字符串 "));
		}
    }
	
	/**
	 * Trims first so leading whitespace does not hide the opening bracket; any other first
	 * character returns null instead of throwing, and Gson errors are rethrown with the
	 * jsonParseException code for sendSuccessMessage to catch.
	 */
	protected M parseResponse(String responseBody) {
		M jsonResponse = null;
		responseBody = responseBody.trim();
        Gson gson = new Gson();
		if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
			try {
				jsonResponse = gson.fromJson(responseBody, modelClass);
			} catch(Exception e) {
                throw new AsyncHttpException(ErrorCode.jsonParseException.getCode(), e);
            }
		}
		return jsonResponse;
	}
	
	@Override
	protected void handleFailureMessage(int statusCode, Throwable error) {
		onFailure(statusCode, error);
	}
	
    /**
     * Takes effect only for responses handled after it is set.
     */
    public void setResponseAdapter(BaseJsonHttpResponseAdapter<M> respAdapter){
        responseAdapter = respAdapter;
    }
}
