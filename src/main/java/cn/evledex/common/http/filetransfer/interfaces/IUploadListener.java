/*
 * Callbacks for an upload's lifecycle: start, progress against a maxValue, success, failure with a
 * code and message, and pause, each keyed by the transfer id.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IUploadListener {

	/**
	 * 开始上传
	 */
	public void onStartUpload(int id);

	/**
	 * 上传成功
	 */
	public void onUploadSuccess(int id);

	/**
	 * 上传中
	 */
	public void onUploading(int id, long progress, long maxValue);

	/**
	 * 上传失败
	 */
	public void onUploadFail(int id, int errorCode, String errorMsg);

	/**
	 * 上传暂停
	 */
	public void onUploadPause(int id);
}
