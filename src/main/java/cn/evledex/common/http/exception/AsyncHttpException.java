/*
 * Unchecked exception for HTTP failures that logs an error through AsyncHttpLog as soon as it is
 * constructed. It can also carry a numeric code, which stays -1 unless a code-taking constructor
 * or the setter supplies one.
 */
package cn.evledex.common.http.exception;

import cn.evledex.common.http.utils.AsyncHttpLog;

/** 
 * 请求异常类
 */
public class AsyncHttpException extends RuntimeException {
	private static final String TAG = AsyncHttpException.class.getName();

	private static final long serialVersionUID = 1L;
	
	/** 异常码 */
	private int exceptionCode = -1;

	public AsyncHttpException(String detailMessage) {
		super(detailMessage);
		AsyncHttpLog.e(TAG, detailMessage);
	}

	public AsyncHttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		AsyncHttpLog.e(TAG, detailMessage);
	}
	
	/**
	 * The code also becomes the message text.
	 */
	public AsyncHttpException(int exceptionCode, Throwable throwable) {
		super(exceptionCode + "", throwable);
		this.exceptionCode = exceptionCode;
		AsyncHttpLog.e(TAG, exceptionCode + "");
	}
	
	/**
	 * Logs the code rather than detailMessage.
	 */
	public AsyncHttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
		AsyncHttpLog.e(TAG, exceptionCode + "");
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	/**
	 * Only the code changes here; the message fixed at construction stays as it was, so the two
	 * can disagree afterwards.
	 */
	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

}
