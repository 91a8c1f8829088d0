/*
 * Carries a request's outcome back to callers as numbered messages. The send methods wrap their
 * data into a Message. sendMessage either posts handleMessage to the Handler given by setHandler
 * or runs it at once on the calling thread. handleMessage unpacks the Object[] payload and calls
 * the on-hooks, which pass start, success and failure to an optional ISimpleHttpRequestListener.
 * sendResponseMessage turns an HttpResponse into one success or failure message. Subclasses can
 * override the hooks, or handle their own codes in handlerMessageCustom.
 */
package cn.evledex.common.http.asynchttp;

import android.os.Handler;
import android.os.Message;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.utils.AsyncHttpLog;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class AsyncHttpResponseHandler {
    /**
     * Codes 0 to 4 are handled here; any other what value is routed to handlerMessageCustom, so
     * subclass codes must stay clear of these.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int CANCEL_MESSAGE = 4;
    
    /**
     * Optional. When it is null the default hooks do nothing, which suits subclasses that override
     * them.
     */
    private  ISimpleHttpRequestListener listener = null;
    
    /**
     * Stays null until setHandler is called. While null, every callback runs synchronously on
     * whichever thread sent the message.
     */
    private Handler handler = null;
    
    public AsyncHttpResponseHandler( ISimpleHttpRequestListener listener ) {
    	this.listener = listener;
	}
    
    public AsyncHttpResponseHandler() {
    	
    }
    
    public void onStart() {
    	if ( listener != null ) {
    		listener.onStart();
    	}
    }
    
    public void onFinish() {
    }
    
    public void onCancel() {
    }
    
    public void onSuccess(String content){
    	if ( listener != null ) {
			listener.onSuccess(content);
    	}
    }
    
    /**
     * Success hooks chain from headers to status code to content only, so overriding any level
     * intercepts all the levels below it.
     */
    public void onSuccess(final int statusCode, final Header[] headers, final String content) {
        onSuccess(statusCode, content);
    }

    public void onSuccess(final int statusCode, final String content) {
        onSuccess(content);
    }

    /**
     * The listener receives only the code and the message text; the Throwable itself is not passed
     * on.
     */
    public void onFailure(int statusCode, Throwable error) {
    	onFailure(statusCode, error.getMessage(), error);
    }
    
    public void onFailure(int statusCode, String errorMsg, Throwable error) {
    	if ( listener != null ) {
    		listener.onFailed(statusCode, errorMsg);
    	}
    }
    
    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseString) {
    	// Payload order is status code, headers, body, matching the indices 0 to 2 read back in
    	// handleMessage.
    	sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{ statusCode, headers, responseString}));
    }

    protected void sendFailureMessage(int statusCode, Throwable error) {
    	// A two-element payload; handleMessage reads index 0 as Integer and index 1 as Throwable.
    	sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{ statusCode, error }));
    }
    
    protected void sendStartMessage() {
    	sendMessage(obtainMessage(START_MESSAGE, null));
    }
    
    protected void sendFinishMessage() {
    	sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    /**
     * Public, unlike the other senders, so code outside this class hierarchy can signal a cancel.
     */
    public void sendCancelMessage() {
    	sendMessage(obtainMessage(CANCEL_MESSAGE, null));
    }

    protected void handleSuccessMessage(int statusCode, Header[] headers, String responseString) {
        onSuccess(statusCode, headers, responseString);
    }

    protected void handleFailureMessage(final int statusCode, Throwable error) {
        onFailure(statusCode, error);
    }
    
    /**
     * Worked case: SUCCESS payload {200, headers, "ok"} goes to handleSuccessMessage, then
     * onSuccess(200, headers, "ok"), then onSuccess("ok"), then listener.onSuccess("ok").
     */
    protected void handleMessage(Message msg) {
    	Object[] response;
    	switch(msg.what) {
    		case SUCCESS_MESSAGE :
    			response = (Object[])msg.obj;
    			handleSuccessMessage((Integer)response[0], (Header[])response[1], (String)response[2]);
    			break;
    		case FAILURE_MESSAGE :
    			response = (Object[])msg.obj;
    			handleFailureMessage((Integer)response[0], (Throwable)response[1]);
    			break;
    		case START_MESSAGE :
    			onStart();
    			break;
    		case FINISH_MESSAGE :
    			onFinish();
    			break;
    		case CANCEL_MESSAGE :
    			onCancel();
    			break;
    		default :
    			handlerMessageCustom(msg);
    		break;
    	}
    }
    
    protected void handlerMessageCustom(Message msg) {
    	
    }
    
    protected void sendMessage(final Message msg) {
    	//should be handler, else insure other callBacks is OnUIThread.
    	if ( handler != null ) {
    		// Handled by this object on the Handler's Looper; a plain Handler would drop it.
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				handleMessage(msg);
    			}
    		});
    	} else {
    		// With no Handler the hooks run on the sending thread, often the request thread rather
    		// than the UI thread.
    		handleMessage(msg);
    	}
    }
    
    protected Message obtainMessage(int responseMessageId, Object responseMessageData) {
        Message msg;
        if ( handler != null ) {
            // A Message from the handler's pool has that handler set as its target; otherwise a
            // plain pooled Message is filled in by hand.
            msg = handler.obtainMessage(responseMessageId, responseMessageData);
        } else {
            msg = Message.obtain();
            msg.what = responseMessageId;
            msg.obj = responseMessageData;
        }
        return msg;
    }
    
    /**
     * The body is buffered and read as text, with UTF-8 used when the response names no charset.
     * responseBody stays null when there is no entity; a failed read is reported as a failure only.
     * Any status of 300 or above, redirects included, is reported as a failure.
     */
    protected void sendResponseMessage(HttpResponse response){
        String responseBody = null;
        StatusLine status = response.getStatusLine();
        try {
            HttpEntity entity = null;
            if ( (entity = response.getEntity()) != null ) {
                // BufferedHttpEntity reads the whole stream into memory before it is turned into
                // text.
                responseBody = EntityUtils.toString( new BufferedHttpEntity( entity ), "UTF-8");
                AsyncHttpLog.i( "HttpResponse", responseBody );
            }
        } catch (IOException e) {
            // A read error carries the jsonResponseException code instead of an HTTP status, and
            // the return skips the status check.
            sendFailureMessage( ErrorCode.jsonResponseException.getCode(), e );
            return;
        }
        if ( status.getStatusCode() >= 300) {
        	// Example: 404 "Not Found" gives the httpResponseException code with
        	// HttpResponseException(404, "Not Found"), whose message is the reason phrase the
        	// listener receives. A 201 goes to success.
        	sendFailureMessage( ErrorCode.httpResponseException.getCode(), new HttpResponseException( status.getStatusCode(), status.getReasonPhrase() ) );
        } else {
            sendSuccessMessage( status.getStatusCode(), response.getAllHeaders(), responseBody );
        }
    }
    
    /**
     * Must be set before the request sends its first message for all callbacks to land on this
     * Handler's thread.
     */
    public void setHandler( Handler handler ) {
    	this.handler = handler;
    }
}
