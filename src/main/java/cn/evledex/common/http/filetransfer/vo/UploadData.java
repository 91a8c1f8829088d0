/*
 * Tells an upload which form fields and which byte range of the file to send.
 */
package cn.evledex.common.http.filetransfer.vo;

import java.util.Map;

/**
 * 上传数据：表单字符串参数，以及文件中要发送的起始位置和块大小
 */
public class UploadData {

	/**
	 * Null when the request has no form fields.
	 */
	private Map<String, String> uploadStringParams = null;
	/**
	 * HttpRequestThread sets the offset to the bytes already transferred and the block to the
	 * rest, e.g. 400 and 600 of a 1000-byte file.
	 */
	private long startOffset = 0;
	private long blockSize = 0;

	public Map<String, String> getUploadStringParams() {
		return uploadStringParams;
	}

	public void setUploadStringParams(Map<String, String> uploadStringParams) {
		this.uploadStringParams = uploadStringParams;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}
}
