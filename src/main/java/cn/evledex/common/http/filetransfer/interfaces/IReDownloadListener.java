/*
 * Reports whether restarting the download with the given transfer id succeeded.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IReDownloadListener {

	/**
	 * 重新下载成功
	 */
	public void onReDownloadSuccess(int id);

	/**
	 * 重新下载失败
	 */
	public void onReDownloadFail(int id, String errorMsg);

}
