/*
 * Keeps a database of transfer records, one per download or upload, and drives the transfers
 * through two schedulers: downloads go to PriorityTransferScheduler with a priority, and uploads
 * go to TransferScheduler. The synchronized download and upload methods find or insert the record
 * for a fileId, directory, name and type. They then either report success to the listeners, when
 * the transferred size equals a nonzero file size, or build a response handler, RequestHolder and
 * TransferTask and submit it. The re-, resume- and remove- operations stop a running task through
 * a stop listener; otherwise they act at once. The restart and resume paths reset the record and
 * call back into download or upload. The DAO is built once, lazily, from whatever dbPath holds at
 * first use.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.database.DaoManagerFactory;
import cn.evledex.common.http.asynchttp.DownloadHttpResponseHandler;
import cn.evledex.common.http.asynchttp.DownloadRequestParams;
import cn.evledex.common.http.asynchttp.UploadHttpResponseHandler;
import cn.evledex.common.http.asynchttp.UploadRequestParams;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.db.dao.FileTransferDao;
import cn.evledex.common.http.filetransfer.db.dao.interfaces.IFileTransferDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.interfaces.IReDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IReUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IRemoveDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IRemoveUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IResumeDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IResumeUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.http.utils.DateUtils;
import cn.evledex.common.http.utils.FileIdUtils;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;
import cn.evledex.common.http.values.TransferType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTransferManager implements IFileTransferManager {
	
	/**
	 * Log tag for every AsyncHttpLog call in this class.
	 */
	static final String TAG = FileTransferManager.class.getSimpleName();
	
	/**文件传输dao*/
	private IFileTransferDao fileTransferDao = null;
	/**下载监听器*/
	List<IDownloadListener> downloadListeners = null;
	/**上传监听器*/
	List<IUploadListener> uploadListeners = null;
	
	/**传输数据库的物理路径*/
	private String dbPath = null;
	
	
	/**
	 * Synchronized lists guard single calls; the add, remove and notify code below still locks the
	 * list for compound steps and iteration.
	 */
	public FileTransferManager(){
		downloadListeners = Collections.synchronizedList(new ArrayList<IDownloadListener>());
		uploadListeners = Collections.synchronizedList(new ArrayList<IUploadListener>());
	}
	
	/**
	 * 确保dao存在
	 */
	private void ensureDao(){
		// Built only once, so the first call fixes which database file every later query uses.
		if(fileTransferDao == null){									//若dao不存在，则创建dao
			fileTransferDao = DaoManagerFactory.getDaoManager(dbPath).getDataHelper(FileTransferDao.class, FileTransfer.class);
		}
	}
	
	/**
	 * 确保数据库路径存在
	 */
	private void initDbPath(Context context){
		// Only fills the default when no path is set, so a path given to setDbPath is kept; the
		// default is the app's "transferDb" database file.
		if(dbPath == null){
			dbPath = context.getApplicationContext().getDatabasePath("transferDb").getAbsolutePath();
		}
	}
	
	@Override
	public void setDbPath(Context context, String dbPath) {
		// Passing null here makes initDbPath fall back to the default database path.
		this.dbPath = dbPath;
		initDbPath(context);
	}

	@Override
	public int download(Context context, String url, String localFileDir, String fileName) {
		// The file name doubles as the display name.
		return download(context, url, localFileDir, fileName, fileName);
	}
	
	@Override
	public int download(Context context, String url, String localFileDir, String fileName, int priority) {
		// The fileId is the uppercased id derived from the URL, so repeated calls for the same
		// URL, directory and name find the same record.
		return download(context, url, FileIdUtils.fromUrl(url).toUpperCase(), localFileDir, fileName, fileName, priority);
	}

	@Override
	public int download(Context context, String url, String localFileDir, String fileName, String displayName) {
		return download(context, url, FileIdUtils.fromUrl(url).toUpperCase(), localFileDir, fileName, displayName,Priority.normalPriority.getValue());
	}

	@Override
	public int simpleDownload(Context context, String url, String localFileDir, String fileName, int priority, IDownloadListener listener){
		// Bypasses this class's record lookup and listener lists and delegates to a DownloadTask
		// built with this manager and the given listener; the returned id is whatever start gives.
		DownloadTask task = new DownloadTask(this, context, url, localFileDir, fileName, priority,listener);
		return task.start();
	}
	
	@Override
	public void reDownload(Context context, int transferId, IReDownloadListener reDownloadListener) {
		reDownload(context, transferId, reDownloadListener, Priority.normalPriority.getValue());
	}

	@Override
	public void reDownload(Context context, int transferId, IReDownloadListener reDownloadListener, int priority) {
        //若下载任务还在执行，先停止任务，停止成功后删除文件，重新下载
		if(isDownloading(transferId)){
			// The restart and the reDownloadListener callback are handed to the stop listener,
			// which receives this manager, the context and the priority; no callback is made here.
			stopDownload(transferId, new ReDownloadStopListener(this,context, priority, reDownloadListener));
		}else{
			// Success is reported once the restart has been issued; -1 means it could not be.
			if(restartDownload(context, transferId, priority) == -1){
				if(reDownloadListener != null){
					reDownloadListener.onReDownloadFail(transferId, "重新下载失败!");
				}
			}else if(reDownloadListener != null){
				reDownloadListener.onReDownloadSuccess(transferId);
			}
		}
	}
	
	@Override
	public void resumeDownload(Context context, int transferId, IResumeDownloadListener resumeDownloadListener) {
		resumeDownload(context, transferId, resumeDownloadListener, Priority.normalPriority.getValue());
	}

	@Override
	public void resumeDownload(Context context, int transferId, IResumeDownloadListener resumeDownloadListener, int priority) {
        //若下载任务还在执行，先停止任务，停止成功后继续下载
		if(isDownloading(transferId)){
			stopDownload(transferId, new ResumeDownloadStopListener(this,context, priority, resumeDownloadListener));
		}else{
			// resumeDownloadTask returns -1 when no record exists for the id; otherwise it returns
			// download's result, which is -1 only if a record insert failed.
			int currentId = resumeDownloadTask(context, transferId, priority);
			if(currentId != -1){
				if(resumeDownloadListener != null){
					resumeDownloadListener.onResumeDownloadSuccess(transferId);
				}
			}else{
				if(resumeDownloadListener != null){
					AsyncHttpLog.e(TAG, "恢复下载失败!");
					resumeDownloadListener.onResumeDownloadFail("恢复下载失败!");
				}
			}
		}
	}

	@Override
	public void stopDownload(int transferId, IStopDownloadListener stopDownloadListener) {
		// Running downloads are looked up in PriorityTransferScheduler; uploads use
		// TransferScheduler.
		TransferTask task = PriorityTransferScheduler.getTask(transferId);
		if(task != null){
			// Marked cancelled before the cancel, so the pause that the stopped task reports last
			// is the status that stays.
			updateTransferStatus(transferId, TransferStatus.cancel.getValue());							//更新此次下载任务的传输状态为取消
			task.cancel();
			// Success is reported as soon as cancel() returns.
			if(stopDownloadListener != null){
				stopDownloadListener.onStopDownloadSuccess(transferId);
			}
		}else{																								//若下载任务不存在，不用再取消下载
			if(stopDownloadListener != null){
				// A separate callback tells the caller that no running task held this id.
				stopDownloadListener.onStopDownloaded(transferId);
			}
		}
	}

	@Override
	public void removeDownload(int transferId, IRemoveDownloadListener removeDownloadListener) {
		if(isDownloading(transferId)){
			// While the task runs, deleting the record and file is left to
			// RemoveDownloadStopListener, and removeDownloadListener is not called here.
			stopDownload(transferId, new RemoveDownloadStopListener(this,removeDownloadListener));
		}else{
			// Removes the database row and, for a download record, the local file.
			deleteTransfer(transferId);
			if(removeDownloadListener != null){
				removeDownloadListener.onRemoveSuccess(transferId);
			}
		}
	}

	@Override
	public void addDownloadListener(IDownloadListener listener) {
		// Locking the list makes the contains check and the add one step, so a listener is never
		// registered twice.
		synchronized(downloadListeners){
			if(downloadListeners.contains(listener)){											//若已包含，则不再添加
				return;
			}
			downloadListeners.add(listener);
		}
	}

	@Override
	public void removeDownloadListener(IDownloadListener listener) {
		synchronized(downloadListeners){
			downloadListeners.remove(listener);
		}
	}

	@Override
	public int upload(Context context, String url, String localFileDir, String fileName) {
		// In the six-argument upload the fileId comes after fileName, and the file name also
		// serves as the display name of the inserted record.
		return upload(context, url, localFileDir, fileName, FileIdUtils.fromUrl(url).toUpperCase(),Priority.normalPriority.getValue());
	}
	
	@Override
	public int simpleUpload(Context context, String url, String localFileDir, String fileName, int priority, IUploadListener listener){
		// Like simpleDownload, this delegates to an UploadTask and returns what its start gives.
		UploadTask task = new UploadTask(this, context, url, localFileDir, fileName, priority, listener);
		return task.start();
	}

	@Override
	public void reUpload(Context context, int transferId, IReUploadListener reUploadListener) {
		// Uploads take no priority; the restart path always uses normal priority.
		if(isUploading(transferId)){
			stopUpload(transferId, new ReUploadStopListener(this,context, reUploadListener));
		}else{
			int currentId = restartUpload(context, transferId);
			if(currentId != -1){
				if(reUploadListener != null){
					reUploadListener.onReUploadSuccess(transferId);
				}
			}else{
				if(reUploadListener != null){
					AsyncHttpLog.e(TAG, "重新上传失败!");
					reUploadListener.onReUploadFail(transferId, "重新上传失败!");
				}
			}
		}
	}

	@Override
	public void resumeUpload(Context context, int transferId, IResumeUploadListener resumeUploadListener) {
		if(isUploading(transferId)){
			stopUpload(transferId, new ResumeUploadStopListener(this,context, resumeUploadListener));
		}else{
			// resumeUploadTask also returns -1 when the local source file is gone, after removing
			// its record.
			int currentId = resumeUploadTask(context, transferId);
			if(currentId != -1){
				if(resumeUploadListener != null){
					resumeUploadListener.onResumeUploadSuccess(transferId);
				}
			}else{
				if(resumeUploadListener != null){
					AsyncHttpLog.e(TAG, "恢复上传失败!");
					resumeUploadListener.onResumeUploadFail(transferId, "恢复上传失败!");
				}
			}
		}
	}	
	
	@Override
	public void stopUpload(int transferId, IStopUploadListener stopUploadListener) {
		// Upload tasks are looked up in TransferScheduler, not the priority scheduler used for
		// downloads.
		TransferTask task = TransferScheduler.getTask(transferId);
		if(task != null){
			// Marked cancelled before the cancel, so the pause that the stopped task reports last
			// is the status that stays.
			updateTransferStatus(transferId, TransferStatus.cancel.getValue());							//更新此次上传任务的传输状态为取消
			task.cancel();
			if(stopUploadListener != null){
				stopUploadListener.onStopUploadSuccess(transferId);
			}
		}else{																								//若上传任务不存在，不用再取消上传
			if(stopUploadListener != null){
				stopUploadListener.onStopUploaded(transferId);
			}
		}
	}

	@Override
	public void removeUpload(int transferId, IRemoveUploadListener removeUploadListener) {
		if(isUploading(transferId)){
			stopUpload(transferId, new RemoveUploadStopListener(this,removeUploadListener));
		}else{
			deleteTransfer(transferId);
			if(removeUploadListener != null){
				removeUploadListener.onRemoveUploadSuccess(transferId);
			}
		}
	}

	@Override
	public void addUploadListener(IUploadListener listener) {
		synchronized(uploadListeners){
			if(uploadListeners.contains(listener)){
				return;
			}
			uploadListeners.add(listener);
		}
	}

	@Override
	public void removeUploadListener(IUploadListener listener) {
		synchronized(uploadListeners){
			uploadListeners.remove(listener);
		}
	}

	@Override
	public FileTransfer findTransferInfoById(int id) {
		ensureDao();
		// Returns null when no record has this id; the callers below check for that.
		return fileTransferDao.findTransferInfoById(id);
	}
	
	@Override
	public FileTransfer findTransferInfo(String fileId, String localFileDir, String fileName, int transferType) {
		ensureDao();
		return fileTransferDao.findTransferInfo(fileId, localFileDir, fileName, transferType);
	}

	@Override
	public int updateFileTransfer(FileTransfer values, FileTransfer where) {
		ensureDao();
		// 0 stands both for no matching row and for an exception thrown by the DAO.
		int result = 0;
		try {
			result = fileTransferDao.update(values, where);
		} catch (Exception e) {
			//更新失败时返回0
		}
		return result;
	}

	@Override
	public int updateTransferedFileSize(int id, long transferedFileSize) {
		ensureDao();
		int result = 0;
		try {
			result = fileTransferDao.updateTransferedFileSize( id, transferedFileSize);
		} catch (Exception e) {
			//更新失败时返回0
		}
		return result;
	}

	@Override
	public int updateTransferStatus(int id, int transferStatus) {
		ensureDao();
		int result = 0;
		try {
			result = fileTransferDao.updateTransferStatus( id, transferStatus);
		} catch (Exception e) {
			//更新失败时返回0
		}
		return result;
	}

	@Override
	public List<FileTransfer> findUnFinishTransfer(int transferType) {
		ensureDao();
		return fileTransferDao.findUnFinishTransfer(transferType);
	}

	@Override
	public void stopAllTransferTask(){
		// marks the transfers cancelled before cancelling them, so an aborted one reports a pause
		pauseAllTransferTask(null, TransferType.download.getValue());
		pauseAllTransferTask(null, TransferType.upload.getValue());
	}
	
	@Override
	public void pauseAllTransferTask(Context context, int transferType){
		// Only tasks the matching scheduler currently holds are marked cancel; records that are
		// not scheduled keep their status.
		List<Integer> ids = transferType == TransferType.download.getValue() ? PriorityTransferScheduler.listTaskIds() : TransferScheduler.listTaskIds();
		if(ids != null){
			for(Integer id : ids){
				updateTransferStatus(id, TransferStatus.cancel.getValue());
			}
		}
		// Any type other than download is treated as upload.
		if(transferType == TransferType.download.getValue()){
			PriorityTransferScheduler.cancelAll();
		}else{
			TransferScheduler.cancelAll();
		}
	}
	
	@Override
	public void cancelAllTransferTask(Context context, int transferType){
		// Each unfinished record is removed, running ones through a stop first; downloads also
		// lose their local files, and null listeners mean no callbacks.
		List<FileTransfer> list = findUnFinishTransfer(transferType);
		if(transferType == TransferType.download.getValue()){
			if(list != null){
				for(FileTransfer ft : list){
					removeDownload(ft.getId(), null);
				}
			}
		}else{
			if(list != null){
				for(FileTransfer ft :  list){
					removeUpload(ft.getId(), null);
				}
			}
		}
	}

	@Override
	public void retryAllTransferTask(Context context, int transferType){
		// Each unfinished transfer is restarted from zero, because reDownload and reUpload reset
		// the transferred size, and reDownload also deletes the partial file.
		List<FileTransfer> list = findUnFinishTransfer(transferType);
		if(transferType == TransferType.download.getValue()){
			if(list != null){
				for(FileTransfer ft : list){
					reDownload(context, ft.getId(), null);
				}
			}
		}else{
			if(list != null){
				for(FileTransfer ft :  list){
					reUpload(context, ft.getId(), null);
				}
			}
		}
	}
	
	

	@Override
	public synchronized int download(Context context, final String url, String fileId, String localFileDir, String fileName, String displayName, int priority){
		AsyncHttpLog.d(TAG, "准备下载...【" + fileName + "】");
		initDbPath(context);
		int transferId = -1;
		//根据文件的id和存储路径查询是否存在下载记录
		FileTransfer fileTransfer = findTransferInfo(fileId,localFileDir, fileName,TransferType.download.getValue());
		if(fileTransfer == null){												//若不存在，则插入一条记录，并返回唯一标识id
			transferId = insertTransfer(url, fileId, localFileDir, fileName, displayName, TransferType.download.getValue());
			if(transferId == -1){
				AsyncHttpLog.e(TAG, "添加下载任务失败!");
				return transferId;
			}
			//插入数据库后再查询一次，根据id
			fileTransfer = findTransferInfoById(transferId);
		}else{																	//若存在，则判断文件名和文件存储路径是否被用户修改，若修改，则移除该下载任务，并重新下载
			boolean isReDownload = false;
			// If the stored name or directory differ from the requested ones, the record is
			// removed and the method recurses so the lookup starts over.
			if(!(fileTransfer.getFileName().equals(fileName))||!(localFileDir.equals(fileTransfer.getLocalFileDir()))){
				isReDownload = true;
			}
			if(isReDownload){
				removeDownload(fileTransfer.getId(), null);
				return download(context, url, fileId, localFileDir, fileName, displayName,priority);
			}
		}
		transferId = fileTransfer.getId();
		// A finished download is not reused: reDownload deletes the file, resets the record and
		// comes back into this method, and the same id is returned.
		if(fileTransfer.getTransferStatus() == TransferStatus.success.getValue()){
			reDownload(context, transferId, null,priority);
			return transferId;
		}
		// Example: fileSize 1024 and transferred 1024 means done, so the status becomes success
		// and the listeners are told; a new record has fileSize 0 and never passes this test.
		if(fileTransfer != null && fileTransfer.getTransferedSize().longValue() == fileTransfer.getFileSize().longValue() && fileTransfer.getFileSize() != 0L){//若下载已完成，则提示下载完成
			updateTransferStatus(transferId, TransferStatus.success.getValue());
			synchronized(downloadListeners){
				// The listeners are iterated over a copy, so a listener that removes itself during
				// the callback does not disturb the loop.
				for(IDownloadListener listener : new ArrayList<IDownloadListener>(downloadListeners)){
					listener.onDownloadSuccess(transferId);								//通知监听器下载已完成
				}
			}
		}else{																	//若下载未完成，则开始下载文件
			// If the priority scheduler already holds this id, nothing new is submitted and the
			// existing id is returned.
			boolean isTask = isDownloading(transferId);
			if(!isTask){
				DownloadHttpResponseHandler downloadHttpResponseHandler = new DownloadHttpResponseHandler(fileTransfer.getId(),downloadListeners);
				// The status is set to ready before submitting, so the record reflects the queued
				// state.
				updateTransferStatus(transferId, TransferStatus.ready.getValue());
				DownloadRequestParams downloadRequestParams = new DownloadRequestParams();
				downloadRequestParams.setBreakpointsTransfer(true);
				downloadRequestParams.setResponseHandler(downloadHttpResponseHandler);
				
				RequestHolder holder = new RequestHolder();
				holder.setUrl(url);
				holder.setDownloadParams(downloadRequestParams);
				
				TransferTask task = new TransferTask();
				task.setContext(context);
				task.setHolder(holder);
				task.setId(transferId);
				task.setStatus(TransferStatus.ready.getValue());
				task.setType(TransferType.download.getValue());
				task.setPriority(priority);
				// Once submitted, isDownloading sees this id, so later calls for the same record
				// do not submit a second task.
				PriorityTransferScheduler.submit(task);
			}
		}
		return transferId;
	}
	
	
	@Override
	public synchronized int upload(Context context, String url, String localFileDir, String fileName, String fileId, int priority){
		AsyncHttpLog.e(TAG, "准备上传...");
		initDbPath(context);
		int transferId = -1;
		File upLoadFile = new File(localFileDir, fileName);						//初始化文件
		// No record exists yet, so listeners get id -1, no row is inserted, and -1 is returned.
		if(!upLoadFile.exists()){												//判断文件是否存在
			synchronized(uploadListeners){
				for(IUploadListener listener : new ArrayList<IUploadListener>(uploadListeners)){
					listener.onUploadFail(-1, ErrorCode.defaultExceptionCode.getCode(), "本地文件不存在!");
				}
			}
			AsyncHttpLog.e(TAG, "本地文件不存在!");
			return transferId;												//返回-1表示失败
		}
		//查询是否存在上传记录
		FileTransfer fileTransfer = findTransferInfo(fileId,localFileDir, fileName,TransferType.upload.getValue());
		if(fileTransfer == null){												//若不存在，则插入一条记录，并返回文件唯一id
			transferId = insertTransfer(url, fileId, localFileDir, fileName, fileName, TransferType.upload.getValue());
			if(transferId == -1){
				AsyncHttpLog.e(TAG, "添加上传任务失败!");
				return transferId;
			}
			fileTransfer = findTransferInfoById(transferId);
		}
		transferId = fileTransfer.getId();
		// A completed upload is sent again: when no task runs, removeUpload deletes the row but
		// keeps the source file, and the recursive call inserts a fresh record.
		if(fileTransfer.getTransferStatus() == TransferStatus.success.getValue()){
			removeUpload(transferId, null);
			return upload(context, url, localFileDir, fileName, fileId ,priority);
		}
		// Same completion test as download; a fileSize of 0 never counts as done.
		if(fileTransfer != null&&fileTransfer.getTransferedSize().longValue() == fileTransfer.getFileSize().longValue() && fileTransfer.getFileSize() != 0L){
			updateTransferStatus(transferId, TransferStatus.success.getValue());
			synchronized(uploadListeners){
				for(IUploadListener listener : new ArrayList<IUploadListener>(uploadListeners)){
					listener.onUploadSuccess(transferId);
				}
			}
			
		}else{																	//若上传未完成，则开始上传文件
			// Upload tasks get no priority and go to the plain TransferScheduler.
			if(!(isUploading(transferId))){
				updateTransferStatus(transferId, TransferStatus.ready.getValue());
				UploadHttpResponseHandler uploadHttpResponseHandler = new UploadHttpResponseHandler(fileTransfer.getId(),uploadListeners);
				
				UploadRequestParams uploadRequestParams = new UploadRequestParams();
				uploadRequestParams.setBreakpointsTransfer(true);
				// The request reads the file from the absolute path of the file checked above.
				uploadRequestParams.setFilePath(upLoadFile.getAbsolutePath());
				uploadRequestParams.setResponseHandler(uploadHttpResponseHandler);
				
				RequestHolder holder = new RequestHolder();
				holder.setUrl(url);
				holder.setUploadParams(uploadRequestParams);
				
				TransferTask task = new TransferTask();
				task.setContext(context);
				task.setHolder(holder);
				task.setId(transferId);
				task.setStatus(TransferStatus.ready.getValue());
				task.setType(TransferType.upload.getValue());
				
				TransferScheduler.submit(task);
			}
		}
		return transferId;
	}
	
	
	/**
	 * 插入一条新传输记录
	 * @param url							文件的传输地址
	 * @param fileId						文件的id
	 * @param localFileDir					文件的本地存储路径
	 * @param fileName						文件的名称，带后缀
	 * @param displayName					文件的显示名称
	 * @param transferType					传输类型
	 * @return								传输记录的自增长id，失败返回-1
	 */
	private int insertTransfer(String url, String fileId, String localFileDir, String fileName, String displayName,int transferType){
		// The DAO is ensured here because the insert below calls fileTransferDao directly.
		ensureDao();
		FileTransfer fileTransfer = new FileTransfer();
		fileTransfer.setCreateTime(DateUtils.getCurrentDate().getTime());
		fileTransfer.setDisplayName(displayName);
		fileTransfer.setFileName(fileName);
		// The size starts at 0, which keeps the completion test in download and upload false until
		// a real size is stored.
		fileTransfer.setFileSize(0L);
		fileTransfer.setLocalFileDir(localFileDir);
		fileTransfer.setTransferedSize(0L);
		fileTransfer.setTransferStatus(TransferStatus.ready.getValue());
		fileTransfer.setTransferType(transferType);
		fileTransfer.setUrl(url);
		fileTransfer.setFileId(fileId);
		fileTransfer.setModifyTime(DateUtils.getCurrentDate().getTime());
		long id = -1;
		try {
			id = fileTransferDao.insert(fileTransfer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The long row id is narrowed to int; -1 remains when the insert throws.
		return (int)id;
	}
	
	/**
	 * 重置一条记录：已传输大小置零，状态改为就绪
	 * @param transferId
	 * @return
	 */
	private int resetTransfer(int transferId){
		// Precondition: a record with this id exists; every caller here looks it up first.
		ensureDao();
		FileTransfer fileTransfer = findTransferInfoById(transferId);
		fileTransfer.setModifyTime(DateUtils.getCurrentDate().getTime());
		fileTransfer.setTransferedSize(0L);
		fileTransfer.setTransferStatus(TransferStatus.ready.getValue());
		return fileTransferDao.updateTransferInfo(transferId,fileTransfer);
	}
	
	
	@Override
	public boolean isFileTransfering(int transferId,int transferType){
		// Any type other than download is checked against the upload scheduler.
		if(transferType == TransferType.download.getValue()){
			return isDownloading(transferId);
		}else{
			return isUploading(transferId);
		}
	}
	
	/**
	 * 查询该id所代表的文件是否正在下载
	 * @param transferId					下载记录的唯一标识id
	 * @return								若true，则正在下载，若false，则未在下载
	 */
	private static boolean isDownloading(int transferId){
		// A transfer counts as downloading while the priority scheduler holds its task, whatever
		// status the database shows.
		return PriorityTransferScheduler.hasTask(transferId);
	}

	/**
	 * 查询文件是否正在上传
	 * @param transferId					文件的唯一标识id
	 * @return								true，正在上传，false，未上传
	 */
	private static boolean isUploading(int transferId){
		return TransferScheduler.hasTask(transferId);
	}
	
	/**
	 * 重新下载
	 */
	final int restartDownload(Context context, int transferId, int priority){
		// The order is: delete the file, zero the record, then resume. resumeDownloadTask then
		// finds no file and resets again before calling download, which starts from zero.
		FileTransfer fileTransfer = findTransferInfoById(transferId);
		if(fileTransfer != null){
			//删除本地已有文件，根据本地文件存储路径和下载文件名称
			File downloadFile = new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
			// The delete result is ignored; the record is reset whether or not a file was removed.
			downloadFile.delete();
			//更新下载记录，将下载文件的已下载的大小置零，下载状态改为就绪
			resetTransfer(transferId);
			return resumeDownloadTask(context, transferId, priority);
		}
		return -1;
	}
	
	
	/**
	 * The source file is kept; only the record is zeroed and the upload is submitted again.
	 */
	final int restartUpload(Context context, int transferId){
		FileTransfer fileTransfer = findTransferInfoById(transferId);
		if(fileTransfer != null){
			resetTransfer(transferId);
			return resumeUploadTask(context, transferId);
		}
		return -1;
	}
	

	/**
	 * 继续下载某个文件
	 * @param transferId					要继续下载的记录id
	 * @return								下载记录id，失败返回-1
	 */
	final int resumeDownloadTask(Context context, int transferId,int priority){
		FileTransfer fileTransfer = findTransferInfoById(transferId);
		if(fileTransfer != null){
			File downloadFile = new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
			// A missing partial file means the stored transferred size no longer matches the disk,
			// so it is zeroed before download runs.
			if(!downloadFile.exists()){
				resetTransfer(transferId);
			}
			// The stored fields are passed back, so download's lookup matches this same record.
			return download(context, fileTransfer.getUrl(), fileTransfer.getFileId(), fileTransfer.getLocalFileDir(), fileTransfer.getFileName(), fileTransfer.getDisplayName(),priority);
		}
		return -1;
	}
	
	
	final int resumeUploadTask(Context context, int transferId){
		FileTransfer fileTransfer = findTransferInfoById(transferId);
		if(fileTransfer != null){
			File uploadFile = new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
			// Without its source file an upload cannot continue, so its record is removed and -1
			// is returned.
			if(!uploadFile.exists()){
				removeUpload(transferId,null);
				return -1;
			}
			// Uploads resumed here always use normal priority.
			return upload(context, fileTransfer.getUrl(), fileTransfer.getLocalFileDir(), fileTransfer.getFileName(), fileTransfer.getFileId(),Priority.normalPriority.getValue());
		}
		return -1;
	}
	

	/**
	 * 删除指定id的传输记录，若为下载记录，同时删除本地文件
	 * @param transferId					记录的id号
	 */
	final void deleteTransfer(int transferId){
		FileTransfer fileTransfer = findTransferInfoById(transferId);
		if(fileTransfer != null){
			// Only download files are deleted; an upload's local file is its source and is kept.
			if(fileTransfer.getTransferType() == TransferType.download.getValue()){
				File localFile = new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
				if(localFile.exists()){
					localFile.delete();
				}
			}
			// The DAO exists at this point because findTransferInfoById above ensured it.
			fileTransferDao.deleteFileTransferRecord(transferId);
		}	
	}
}
