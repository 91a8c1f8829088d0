package cn.evledex.common.http.filetransfer.interfaces;

/**
 * 停止文件上传监听器
 * 
 */
public interface IStopUploadListener {

	/**
	 * 上传已经被暂停
	 */
	public void onStopUploaded(int id);

	/**
	 * 暂停上传成功
	 */
	public void onStopUploadSuccess(int id);

	/**
	 * 暂停上传失败
	 */
	public void onStopUploadFail(int id, String errorMsg);

}
