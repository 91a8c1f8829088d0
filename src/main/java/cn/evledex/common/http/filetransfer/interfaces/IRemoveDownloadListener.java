/*
 * Reports whether deleting a download record succeeded, with a message on failure.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IRemoveDownloadListener {

	/**
	 * 删除成功
	 */
	public void onRemoveSuccess(int id);

	/**
	 * 删除失败
	 */
	public void onRemoveFail(int id, String errorMsg);

}
