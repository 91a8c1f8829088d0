package cn.evledex.common.http.filetransfer.interfaces;

/**
 * 删除文件上传监听器
 * 
 */
public interface IRemoveUploadListener {

	/**
	 * 删除上传成功
	 */
	public void onRemoveUploadSuccess(int id);

	/**
	 * 删除上传失败
	 */
	public void onRemoveUploadFail(int id, String errorMsg);

}
