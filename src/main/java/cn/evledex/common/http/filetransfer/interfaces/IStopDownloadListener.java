/*
 * Reports the outcome of stopping a download: stopped, failed, or already paused.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IStopDownloadListener {

	/**
	 * 暂停下载成功
	 */
	public void onStopDownloadSuccess(int id);

	/**
	 * 暂停下载失败
	 */
	public void onStopDownloadFail(int id);

	/**
	 * 下载已经被暂停
	 */
	public void onStopDownloaded(int id);

}
