/*
 * Drives one upload transfer: writeTo copies a byte range of a local file into the request stream
 * while saving progress, and the response callbacks turn the server's answer into stored status
 * changes and listener events. Only a 200 answer counts as success; any other code goes through
 * onFailure. Success, failure and pause remove the task from TransferScheduler, and listeners are
 * notified from last to first while the list's lock is held.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.exception.AsyncHttpException;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.filetransfer.manager.TransferScheduler;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.http.values.TransferStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.apache.http.Header;

public class UploadHttpResponseHandler extends BinaryHttpResponseHandler {

	private static final String TAG = UploadHttpResponseHandler.class.getSimpleName();
	
	private List<IUploadListener> listeners = null;

	public UploadHttpResponseHandler(int transferId, List<IUploadListener> listeners) {
		super(transferId);
		this.listeners = listeners;
	}

	/**
	 * The task is read before removal: a stored success stays silent, a missing, cancelled or
	 * paused task is reported as a pause, and anything else is stored as fail.
	 */
	@Override
	public void onFailure(int statusCode, String errorMsg, Throwable throwable) {
		AsyncHttpLog.e(TAG, "上传失败[" + transferId + "]!!!!!");
		FileTransfer task = getFileTransferInfo();
		onTransferFinish();
		if(task != null && task.getTransferStatus() == TransferStatus.success.getValue()){
		} else if (task == null || task.getTransferStatus() == TransferStatus.cancel.getValue() || task.getTransferStatus() == TransferStatus.pause.getValue()) {
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onUploadPause(transferId);
					}
				}
			}
		} else {
			updateTransferStatus(TransferStatus.fail.getValue());
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onUploadFail(transferId, statusCode, errorMsg);
					}
				}
			}
		}
	}
	
	@Override
	protected void onTransferSuccess() {
		AsyncHttpLog.e(TAG, "上传成功[" + transferId + "]!!!!!");
		updateTransferStatus(TransferStatus.success.getValue());
		updateTransferedFileSize(fileSize);
		onTransferFinish();
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onUploadSuccess(transferId);
				}
			}
		}
	}

	@Override
	protected void onTransferFinish() {
		TransferScheduler.removeTask(transferId);
	}

	@Override
	protected void onTransferPause() {
		AsyncHttpLog.e(TAG, "停止上传[" + transferId + "]!!!!!");
		onTransferFinish();
		FileTransfer task;
		if((task = getFileTransferInfo()) != null && task.getTransferStatus() != TransferStatus.success.getValue()){
			updateTransferStatus(TransferStatus.pause.getValue());
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onUploadPause(transferId);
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
					listeners.get(i).onStartUpload(transferId);
				}
			}
		}
	}

	/**
	 * Any code other than 200, including other 2xx codes such as 204, is reported as a failure
	 * with the default code.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		if (statusCode != 200) {
			onFailure(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("http请求失败!"));
			return;
		}
		onTransferSuccess();
	}

	/**
	 * Copies fileBlockSize bytes starting at fileStartPos from file into outPutStream, flushing
	 * after each buffer; open, read and write errors go to onFailure and the method returns
	 * normally instead of throwing.
	 */
	public void writeTo(OutputStream outPutStream, File file, long fileStartPos, long fileBlockSize) {
		long readedLen = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		RandomAccessFile randomFile = null;
		try {
			randomFile = new RandomAccessFile(file, "r");
			randomFile.seek(fileStartPos);
		} catch (FileNotFoundException e) {
			onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
			return;
		} catch (IOException e) {
			onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
			return;
		}
		// Stored progress is only raised above this earlier value while the block is sent: with
		// uploadSize 8192 and fileStartPos 4096, position 6144 is not stored, but 10240 is.
		long uploadSize = 0;
		final FileTransfer taskInfo = getFileTransferInfo();
		if (null != taskInfo) {
			uploadSize = taskInfo.getTransferedSize();
		}
		AsyncHttpLog.d(TAG, "从" + fileStartPos + "位置开始上传...");
		int readedOnceLen = 0;
		int writeLen = BUFFER_SIZE;
		long totalSize = file.length();
		while (readedLen < fileBlockSize) {
			// Each round is capped by what is left of the block, e.g. a 4096-byte buffer with 1000
			// bytes left sends 1000.
			if (fileBlockSize - readedLen > buffer.length) {
				writeLen = buffer.length;
			} else {
				writeLen = (int) (fileBlockSize - readedLen);
			}
			try {
				readedOnceLen = randomFile.read(buffer);
				// A short read lowers the amount sent to what was actually read.
				if (readedOnceLen < writeLen) {
					writeLen = readedOnceLen;
					AsyncHttpLog.e(TAG, "块大小错误!");
				}
			} catch (IOException e) {
				onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
				try {
					randomFile.close();
				} catch (IOException e1) {
				}
				return;
			}
			try {
				outPutStream.write(buffer, 0, writeLen);
			} catch (IOException e) {
				onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
				try {
					randomFile.close();
				} catch (IOException e1) {
				}
				return;
			}
			readedLen += writeLen;
			AsyncHttpLog.d(TAG, "已上传大小【已传大小:" + (fileStartPos + readedLen) + "==块大小:" + fileBlockSize + "==总大小" + totalSize + "】");
			// For a 10000-byte file the last chunk stores (long)(10000 * 0.999) = 9990, and
			// onTransferSuccess later writes the real size.
			if (fileStartPos + readedLen == file.length()) {
				// whole file sent: hold progress just below the total until the server answers
				updateTransferedFileSize((long) (totalSize * 0.999));
			} else if (fileStartPos + readedLen > uploadSize) {
				updateTransferedFileSize(fileStartPos + readedLen);
			}
			// Listeners get the absolute file position, not the offset within the block.
			if (listeners != null) {
				synchronized (listeners) {
					for (int i = listeners.size() - 1; i >= 0; --i) {
						listeners.get(i).onUploading(transferId, fileStartPos + readedLen, totalSize);
					}
				}
			}
			// A flush error is ignored and the loop goes on with the next buffer.
			try {
				outPutStream.flush();
			} catch (IOException e) {
			}
		}
		AsyncHttpLog.d(TAG, "已上传大小readedLen:" + readedLen);
		try {
			randomFile.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
