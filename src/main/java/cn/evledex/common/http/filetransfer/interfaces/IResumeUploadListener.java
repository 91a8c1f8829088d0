package cn.evledex.common.http.filetransfer.interfaces;

/**
 * 恢复文件上传监听器
 * 
 */
public interface IResumeUploadListener {

	/**
	 * 恢复上传成功
	 */
	public void onResumeUploadSuccess(int id);

	/**
	 * 恢复上传失败
	 */
	public void onResumeUploadFail(int id, String errorMsg);

}
