/*
 * Callbacks for a download's lifecycle, each carrying the transfer id; progress arrives with a
 * maxValue to scale it against.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IDownloadListener {

	/**
	 * 开始下载
	 */
	public void onStartDownload(int id);

	/**
	 * 下载成功
	 */
	public void onDownloadSuccess(int id);

	/**
	 * 下载中
	 */
	public void onDownloading(int id, long progress, long maxValue);

	/**
	 * 下载失败
	 */
	public void onDownloadFail(int id, int errorCode, String errorMsg);

	/**
	 * 下载暂停
	 */
	public void onDownloadPause(int id);
}
