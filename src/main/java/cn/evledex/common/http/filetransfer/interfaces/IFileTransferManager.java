package cn.evledex.common.http.filetransfer.interfaces;

import android.content.Context;

import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

import java.util.List;

/**
 * 上传/下载管理接口类
 * 
 */
public interface IFileTransferManager {

	/***************************************************上传下载初始化设置*****************************************************/

	/**
	 * 设置存放数据库的路径
	 */
	public void setDbPath(Context context, String dbPath);


	/***************************************************下载功能*****************************************************/

	/**
	 * 调用下载接口进行文件下载
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param downloadUrl
	 *            下载Url
	 * @param savePath
	 *            下载后保存的路径
	 * @param filename
	 *            下载的文件名称
	 */
	public int download(Context context, String downloadUrl, String savePath, String filename);

	/**
	 * 调用下载接口进行文件下载
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param downloadUrl
	 *            下载Url
	 * @param savePath
	 *            下载后保存的路径
	 * @param filename
	 *            下载的文件名称
	 * @param priority
	 *            传输优先级
	 */
	public int download(Context context, String downloadUrl, String savePath, String filename, int priority);

	/**
	 * 调用下载接口进行简易文件下载
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param downloadUrl
	 *            下载Url
	 * @param savePath
	 *            下载后保存的路径
	 * @param filename
	 *            下载的文件名称
	 * @param priority
	 *            传输优先级
	 * @param downloadListener
	 *            下载监听器
	 */
	public int simpleDownload(Context context, String downloadUrl, String savePath, String filename, int priority, IDownloadListener downloadListener);

	/**
	 * 调用下载接口进行文件下载
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param downloadUrl
	 *            下载Url
	 * @param localRelativePath
	 *            下载后保存的路径
	 * @param fileName
	 *            下载的文件名称
	 * @param fileDisplayName
	 *            文件显示名称
	 */
	public int download(final Context context, String downloadUrl, String localRelativePath, String fileName, String fileDisplayName);

	/**
	 * 调用下载管理器，为fileId添加下载任务
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param downloadUrl
	 *            下载Url
	 * @param fileId
	 *            文件存储系统中存储的文件id
	 * @param localRelativePath
	 *            下载后保存的路径
	 * @param fileName
	 *            下载的文件名称
	 * @param fileDisplayName
	 *            文件显示名称
	 * @param priority
	 *            传输优先级
	 */
	public int download(Context context, String downloadUrl, String fileId, String localRelativePath, String fileName, String fileDisplayName, int priority);

	/**
	 * 重新开始下载文件
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param id
	 *            传输id
	 * @param reDownloadListener
	 *            重新下载监听器
	 */
	public void reDownload(Context context, int id, IReDownloadListener reDownloadListener);

	/**
	 * 重新开始下载文件
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param id
	 *            传输id
	 * @param reDownloadListener
	 *            重新下载监听器
	 * @param priority
	 *            传输优先级
	 */
	public void reDownload(Context context, int id, IReDownloadListener reDownloadListener, int priority);

	/**
	 * 恢复下载文件
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param id
	 *            传输id
	 * @param resumeDownloadListener
	 *            恢复下载监听器
	 */
	public void resumeDownload(Context context, int id, IResumeDownloadListener resumeDownloadListener);

	/**
	 * 恢复下载文件
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param id
	 *            传输id
	 * @param resumeDownloadListener
	 *            恢复下载监听器
	 * @param priority
	 *            传输优先级
	 */
	public void resumeDownload(Context context, int id, IResumeDownloadListener resumeDownloadListener, int priority);

	/**
	 * 停止下载
	 * 
	 * @param id
	 *            传输id
	 * @param stopDownloadListener
	 *            停止下载监听器
	 */
	public void stopDownload(int id, IStopDownloadListener stopDownloadListener);

	/**
	 * 删除下载记录
	 * 
	 * @param id
	 *            传输id
	 * @param removeListener
	 *            删除下载监听器
	 */
	public void removeDownload(int id, IRemoveDownloadListener removeListener);

	/**
	 * 添加文件下载监听器
	 * 
	 * @param downloadListener
	 *            文件下载监听器
	 */
	public void addDownloadListener(IDownloadListener downloadListener);

	/**
	 * 移除文件下载监听器
	 * 
	 * @param downloadListener
	 *            文件下载监听器
	 */
	public void removeDownloadListener(IDownloadListener downloadListener);


	/***************************************************上传功能*****************************************************/

	/**
	 * 重载上传接口，没有文件id和优先级
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param uploadUrl
	 *            上传Url
	 * @param localFileDir
	 *            上传文件所在目录
	 * @param fileName
	 *            上传文件名称
	 */
	public int upload(Context context, String uploadUrl, String localFileDir, String fileName);

	/**
	 * 调用上传管理器，为fileId添加上传任务
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param uploadUrl
	 *            上传Url
	 * @param localFileDir
	 *            上传文件所在目录
	 * @param fileName
	 *            上传文件名称
	 * @param fileId
	 *            文件存储系统中存储的文件id
	 * @param priority
	 *            传输优先级
	 */
	public int upload(Context context, String uploadUrl, String localFileDir, String fileName, String fileId, int priority);

	/**
	 * 重载上传接口，需要优先级
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param uploadUrl
	 *            上传Url
	 * @param localFileDir
	 *            上传文件所在目录
	 * @param fileName
	 *            上传文件名称
	 * @param priority
	 *            传输优先级
	 * @param uploadListener
	 *            上传监听器
	 */
	public int simpleUpload(Context context, String uploadUrl, String localFileDir, String fileName, int priority, IUploadListener uploadListener);

	/**
	 * 重新开始上传文件
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param id
	 *            传输id
	 * @param reUploadListener
	 *            重新上传监听器
	 */
	public void reUpload(Context context, int id, IReUploadListener reUploadListener);

	/**
	 * 恢复上传文件
	 * 
	 * @param context
	 *            程序的上下文Context
	 * @param id
	 *            传输id
	 * @param resumeUploadListener
	 *            恢复上传监听器
	 */
	public void resumeUpload(Context context, int id, IResumeUploadListener resumeUploadListener);

	/**
	 * 停止上传
	 * 
	 * @param id
	 *            传输id
	 * @param stopUploadListener
	 *            停止上传监听器
	 */
	public void stopUpload(int id, IStopUploadListener stopUploadListener);

	/**
	 * 删除上传记录
	 * 
	 * @param id
	 *            传输id
	 * @param removeUploadListener
	 *            删除上传监听器
	 */
	public void removeUpload(int id, IRemoveUploadListener removeUploadListener);

	/**
	 * 添加文件上传监听器
	 * 
	 * @param uploadListener
	 *            上传监听器
	 */
	public void addUploadListener(IUploadListener uploadListener);

	/**
	 * 删除文件上传监听器
	 * 
	 * @param uploadListener
	 *            上传监听器
	 */
	public void removeUploadListener(IUploadListener uploadListener);

	/***************************************************上传/下载公共功能*****************************************************/

	/**
	 * 查看该文件是否在上传或者下载中
	 * 
	 * @param transferId
	 *            文件传输id
	 * @param transferType
	 *            传输类型(下载、上传)
	 * @return 该文件是否在上传或者下载中
	 */
	public boolean isFileTransfering(int transferId, int transferType);

	/**
	 * 根据传输id查询文件传输信息实例
	 * 
	 * @param transferId
	 *            传输id
	 * @return 文件传输信息实例
	 */
	public FileTransfer findTransferInfoById(int transferId);

	/**
	 * 更新文件传输信息
	 * 
	 * @param values
	 *            新值，只写入不为null的字段
	 * @param where
	 *            条件，不为null的字段以AND连接
	 * @return 修改的行数
	 */
	public int updateFileTransfer(FileTransfer values, FileTransfer where);

	/**
	 * 根据传输id更新文件传输大小
	 * 
	 * @param id
	 *            传输id
	 * @param transferedFileSize
	 *            文件传输大小
	 */
	public int updateTransferedFileSize(int id, long transferedFileSize);

	/**
	 * 根据传输id更新文件传输状态
	 * 
	 * @param id
	 *            传输id
	 * @param transferStatus
	 *            传输状态
	 */
	public int updateTransferStatus(int id, int transferStatus);

	/**
	 * 查询未完成的文件传输记录
	 * 
	 * @param transferType
	 *            传输类型(下载、上传)
	 */
	public List<FileTransfer> findUnFinishTransfer(int transferType);

	/**
	 * 根据查询条件查询单个文件传输信息
	 */
	public FileTransfer findTransferInfo(String fileId, String localFileDir, String fileName, int transferType);

	/**
	 * 停止所有上传下载任务
	 */
	public void stopAllTransferTask();

	/**
	 * 暂停所有传输任务
	 * 
	 * @param context
	 * @param transferType
	 *            传输类型(下载、上传)
	 */
	public void pauseAllTransferTask(Context context, int transferType);

	/**
	 * 取消所有传输任务
	 * 
	 */
	public void cancelAllTransferTask(Context context, int transferType);

	/**
	 * 重试所有传输任务
	 * 
	 */
	public void retryAllTransferTask(Context context, int transferType);

}
