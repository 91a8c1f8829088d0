package cn.evledex.common.http.filetransfer.interfaces;

/**
 * 重新上传监听器
 * 
 */
public interface IReUploadListener {

	/**
	 * 重新上传成功
	 */
	public void onReUploadSuccess(int id);

	/**
	 * 重新上传失败
	 */
	public void onReUploadFail(int id, String errorMsg);

}
