/*
 * Builds the multipart body for a file upload. Each string parameter in the UploadData becomes a
 * UTF-8 text part. One file part named filedata then covers the block of the file at filePath that
 * starts at UploadData's start offset and runs for its block size. The file part reports through
 * the request's response handler, which must be an UploadHttpResponseHandler. Both setUploadData
 * and setFilePath must be called before getEntity. The breakpoint-transfer flag and the file
 * offset are only stored here.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.filetransfer.manager.UploadContentBody;
import cn.evledex.common.http.filetransfer.vo.UploadData;
import cn.evledex.common.http.mime.HttpMultipartMode;
import cn.evledex.common.http.mime.MultipartEntity;
import cn.evledex.common.http.mime.content.StringBody;
import cn.evledex.common.http.utils.AsyncHttpLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * [功能简述]<br>
 * 上传请求参数<br>
 */
public class UploadRequestParams extends RequestParams {
	private static final String logTag = UploadRequestParams.class.getSimpleName();
	private static final String FILE_PART_NAME = "filedata";

	private UploadData uploadData = null;

	private String filePath = null;

	private boolean breakpointsTransfer = false;
	
	private long fileOffset = 0;

	public UploadData getUploadData() {
		return uploadData;
	}

	public void setUploadData(UploadData uploadData) {
		this.uploadData = uploadData;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public HttpEntity getEntity() {
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// 添加字符串参数
		Map<String, String> stringParams = null;
		// A null map means no text parts are added.
		if((stringParams = uploadData.getUploadStringParams()) != null){
			for(String key : stringParams.keySet()){
				try {
					multipartEntity.addPart(key,
							new StringBody(stringParams.get(key), Charset.forName(AsyncHttpConstants.CONTENT_CHARSET)));
				} catch (UnsupportedEncodingException e) {
					AsyncHttpLog.e(logTag, e.toString());
				}
			}
		}
		// 添加文件数据
		UploadHttpResponseHandler responseHandler = (UploadHttpResponseHandler)this.responseHandler;
		UploadContentBody uploadContentBody = new UploadContentBody(responseHandler,
				new File(filePath), uploadData.getStartOffset(), uploadData.getBlockSize());
		multipartEntity.addPart(FILE_PART_NAME, uploadContentBody);

		return multipartEntity;
	}

	public long getFileSize() {
		// File.length returns 0 when no file exists at the path.
		return new File(filePath).length();
	}

	public boolean isBreakpointsTransfer() {
		return breakpointsTransfer;
	}

	public void setBreakpointsTransfer(boolean breakpointsTransfer) {
		this.breakpointsTransfer = breakpointsTransfer;
	}

	public long getFileOffset() {
		return fileOffset;
	}

	public void setFileOffset(long fileOffset) {
		this.fileOffset = fileOffset;
	}
}
