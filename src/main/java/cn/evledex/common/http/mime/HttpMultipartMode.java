/*
 * Its constant names must match httpmime's HttpMultipartMode, which MultipartEntity looks up by
 * name.
 */
package cn.evledex.common.http.mime;

/**
 * 多部分消息的格式
 */
public enum HttpMultipartMode {
	BROWSER_COMPATIBLE
}
