/*
 * Reports a resumed download; the failure callback carries only a message, with no id.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IResumeDownloadListener {

	/**
	 * 恢复下载成功
	 */
	public void onResumeDownloadSuccess(int id);

	/**
	 * 恢复下载失败
	 */
	public void onResumeDownloadFail(String errorMsg);

}
