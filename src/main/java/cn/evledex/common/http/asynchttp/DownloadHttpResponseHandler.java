/*
 * Streams an HTTP response body into a local file for one download transfer, resuming at a stored
 * offset when the server answers 206, and reports progress to a shared listener list.
 * addDownloadRange has to run before the request so that resumeOffset holds the saved transfer
 * size. sendResponseMessage then picks the expected length, pre-sizes a new file, seeks to the
 * start position and copies buffer by buffer, saving the transferred size after each write.
 * Success, failure and pause remove the task from PriorityTransferScheduler, and listeners are
 * notified from last to first while the list's lock is held.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.exception.AsyncHttpException;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.manager.PriorityTransferScheduler;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.http.values.TransferStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DownloadHttpResponseHandler extends BinaryHttpResponseHandler {

	private static final String TAG = DownloadHttpResponseHandler.class.getSimpleName();
	
	/**
	 * Byte offset to resume from, set by addDownloadRange from the stored transferred size; it
	 * stays 0 for a fresh download, so a 206 reply alone does not move the start position.
	 */
	private long resumeOffset = 0;
	
	/**
	 * Shared with the caller; each iteration over it locks on the list itself, so code that
	 * changes the list concurrently needs the same lock.
	 */
	private List<IDownloadListener> listeners = null;

	public DownloadHttpResponseHandler(int transferId, List<IDownloadListener> listeners) {
		super(transferId);
		this.listeners = listeners;
	}

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		byte[] copyBuff = new byte[BUFFER_SIZE];
		long totalLen = 0;
		long readedLen = 0;
		int readedOnceLen = 0;
		HttpEntity entity = response.getEntity();
		FileTransfer task = null;
		// The stored task's file size wins when positive, so a resumed download keeps the full
		// size instead of the length of the remaining range; otherwise a chunked body uses the
		// inherited fileSize if it is not negative, else the entity's content length.
		if ((task = getFileTransferInfo()) != null && task.getFileSize() > 0) {
			totalLen = task.getFileSize();
		} else {
			if(entity.isChunked()){
				if(fileSize >= 0){
					totalLen = fileSize;
				} else {
					totalLen = entity.getContentLength();
				}
			} else {
				totalLen = entity.getContentLength();
			}
		}
		// getContentLength gives a negative value when the length is unknown, so a body with no
		// known size ends here.
		if (totalLen <= 0) {
			sendFailureMessage(ErrorCode.invalidDownloadLength.getCode(), new AsyncHttpException("下载文件长度无效"));
			return;
		}
		updateFileSize(totalLen);
		RandomAccessFile raFile = null;
		File localFile = new File(mFileTransfer.getLocalFileDir(), mFileTransfer.getFileName());
		if (!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		// Only a newly created file is pre-sized to the total; an existing file keeps its bytes so
		// a resume can write into the middle of it.
		boolean isAllocate = false;
		try {
			if (!localFile.exists()) {
				isAllocate = true;
			}
			raFile = new RandomAccessFile(localFile, "rw");
			if (isAllocate) {
				raFile.setLength(totalLen);
			}
		} catch (FileNotFoundException e1) {
			sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("文件不存在!"));
			return;
		} catch (IOException e1) {
			try {
				if (raFile != null) {
					raFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("IO异常!"));
			return;
		}
		// The offset is used only when the server honoured the range with 206; a 200 reply starts
		// at 0 and overwrites the file from the beginning, e.g. resumeOffset 4096 with 206 seeks
		// to byte 4096.
		if (response.getStatusLine().getStatusCode() == 206 && resumeOffset > 0) {
			AsyncHttpLog.w(TAG, "支持断点下载!");
			readedLen = resumeOffset;
		}
		InputStream inputStream = null;
		try {
			inputStream = entity.getContent();
			AsyncHttpLog.d(TAG, "从" + readedLen + "位置开始下载");
			raFile.seek(readedLen);
			// The loop stops at the expected length or at end of stream, which is a failure.
			while (readedLen != totalLen && readedOnceLen != -1) {
				readedOnceLen = inputStream.read(copyBuff);
				if (readedOnceLen == -1) {
					// stream ended before the expected length: keep what was received for a resume
					updateTransferedFileSize(readedLen);
					sendFailureMessage(ErrorCode.downloadException.getCode(), new AsyncHttpException("下载数据不完整!"));
					break;
				}
				// readedLen counts from the resume offset, so a resumed 10240-byte file starting
				// at 4096 reaches totalLen after 6144 more bytes.
				readedLen += readedOnceLen;
				raFile.write(copyBuff, 0, readedOnceLen);
				updateTransferedFileSize(readedLen);
				AsyncHttpLog.d(TAG, "下载进度:" + readedLen + "/" + totalLen);

				if (listeners != null) {
					synchronized (listeners) {
						for (int i = listeners.size() - 1; i >= 0; --i) {
							listeners.get(i).onDownloading(transferId, readedLen, totalLen);
						}
					}
				}
			}
			if (readedLen == totalLen) {
				// hands the connection back first: a finished max-priority task is cancelled on its removal
				inputStream.close();
				onTransferSuccess();
			} else if (readedLen > totalLen) {
				sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("本地文件长度超过总长度!"));
			}
		} catch (IllegalStateException e) {
			sendFailureMessage(ErrorCode.downloadException.getCode(), e);
			e.printStackTrace();
		} catch (SocketException e) {
			sendFailureMessage(ErrorCode.httpSocketException.getCode(), e);
		} catch (IOException e) {
			sendFailureMessage(ErrorCode.downloadException.getCode(), e);
			e.printStackTrace();
		} finally {
			// The file is closed on every path; the stream may already be closed by the success
			// branch and is closed again here only as cleanup.
			try {
				raFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addDownloadRange(Map<String, String> extraHeaders) {
		// A stored size of 0 adds no header, so the server sends the whole file; 4096 gives range
		// bytes=4096-.
		resumeOffset = mFileTransfer.getTransferedSize();
		if (extraHeaders == null) {
			extraHeaders = new HashMap<String, String>();
		}
		if (resumeOffset != 0) {
			extraHeaders.put("range", "bytes=" + resumeOffset + "-");
		}
	}
	
	@Override
	public void onFailure(int statusCode, String errorMsg, Throwable throwable) {
		AsyncHttpLog.e(TAG, "下载失败[" + transferId + "]!!!!!");
		FileTransfer task = getFileTransferInfo();
		onTransferFinish();
		if(task != null && task.getTransferStatus() == TransferStatus.success.getValue()){
		} else if (task == null || task.getTransferStatus() == TransferStatus.cancel.getValue() || task.getTransferStatus() == TransferStatus.pause.getValue()) {
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onDownloadPause(transferId);
					}
				}
			}
		} else {
			updateTransferStatus(TransferStatus.fail.getValue());
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onDownloadFail(transferId, statusCode, errorMsg);
					}
				}
			}
		}
	}
	
	@Override
	protected void onTransferSuccess() {
		AsyncHttpLog.e(TAG, "下载成功[" + transferId + "]!!!!!");
		updateTransferStatus(TransferStatus.success.getValue());
		FileTransfer task = getFileTransferInfo();
		if(task !=null && task.getFileSize() != task.getTransferedSize()) {
			updateTransferedFileSize(task.getFileSize());
		}
		onTransferFinish();
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onDownloadSuccess(transferId);
				}
			}
		}
	}

	@Override
	protected void onTransferFinish() {
		PriorityTransferScheduler.removeTask(transferId);
	}

	@Override
	protected void onTransferPause() {
		AsyncHttpLog.e(TAG, "停止下载[" + transferId + "]!!!!!");
		onTransferFinish();
		FileTransfer task;
		if((task = getFileTransferInfo()) != null && task.getTransferStatus() != TransferStatus.success.getValue()){
			updateTransferStatus(TransferStatus.pause.getValue());
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onDownloadPause(transferId);
					}
				}
			}
		}
	}

	@Override
	protected void onTransferStart() {
		updateTransferStatus(TransferStatus.working.getValue());
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onStartDownload(transferId);
				}
			}
		}
	}
	
	/**
	 * Closes the transfer as a success, which notifies listeners and removes it from the
	 * scheduler, then removes the download entry through fileTransferManager with a null second
	 * argument.
	 */
	public void onFileNotExist() {
		AsyncHttpLog.d(TAG, "删除服务器不存在的文件!");
		onTransferSuccess();
		fileTransferManager.removeDownload(transferId, null);
	}
}
