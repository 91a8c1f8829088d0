/*
 * Supplies an upload request body as a byte range of a local file. It starts at the given offset
 * and runs for limit bytes, or to the end of the file when limit is -1. The bytes are written by
 * the upload handler, and the reported length follows the same range.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.asynchttp.UploadHttpResponseHandler;
import cn.evledex.common.http.mime.content.AbstractContentBody;

import java.io.File;
import java.io.OutputStream;

/**
 * 上传文件的消息体，从指定偏移处写出文件内容
 *
 */
public final class UploadContentBody extends AbstractContentBody {

	private File file = null;
	private long offset = 0L;
	private long fileLength = 0L;
	private long limit = -1;
	private UploadHttpResponseHandler handler = null;
	

	private UploadContentBody(String mimeType) {
		super(mimeType);
	}
	
	public UploadContentBody(UploadHttpResponseHandler handler, File file, long offset, long limit){
		this("application/octet-stream");
		this.file = file;
		this.offset = offset;
		// The length is read once here, so later changes to the file do not change the reported
		// content length.
		fileLength = file.length();
		this.handler = handler;
		this.limit = limit;
	}

	@Override
	public final String getFilename() {
		if(file != null){
			return file.getName();
		}
		return null;
	}
	

	@Override
	public final void writeTo(OutputStream out) {
		if(handler != null){
			handler.writeTo(out, file, offset, limit);
		}
	}

	@Override
	public final String getCharset() {
		return "UTF-8";
	}

	@Override
	public final String getTransferEncoding() {
		return "binary";
	}

	@Override
	public final long getContentLength() {
		//未指定长度时，为文件剩余部分的长度
		if(limit == -1){
			return fileLength-offset;
		}
		return limit;
	}

}
