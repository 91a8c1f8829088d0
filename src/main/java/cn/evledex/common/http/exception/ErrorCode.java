/*
 * Numeric codes passed to failure callbacks; getCode and getValue return the same number, and
 * HttpRequestThread picks 1003 to 1005 or 1000 from the exception type.
 */
package cn.evledex.common.http.exception;

/**
 * 错误码
 */
public enum ErrorCode {
	success(0),
	defaultExceptionCode(1000),
	jsonResponseException(1001),
	jsonParseException(1002),
	httpResponseException(1003),
	unknownHostException(1004),
	httpSocketException(1005),
	downloadException(1006),
	invalidDownloadLength(1007);

	private final int code;

	private ErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getValue() {
		return code;
	}
}
